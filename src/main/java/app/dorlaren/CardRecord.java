/*
 * Mutable holder for one card, as stored in the local cards table.
 */
package app.dorlaren;

public class CardRecord {
    public long schedule;
    public String title;
    public String message;
    public String category;
    public byte[] thumbnail;
    public String data;
    public int reminderType;
}
