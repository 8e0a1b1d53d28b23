/*
 * Holds a navigation entry's title and numeric id; only the title is read back.
 */
package app.model;

public class NavigationItem {
	
	private String title;
    private int id;

    public NavigationItem(String title, int id) {
        this.title = title;
        this.id = id;
    }

    public String getTitle(){
        return this.title;
    }

}
