/*
 * Callbacks carrying bold, italic and underline toggles, text, selection and focus changes of an
 * FEditText, and editing start and end.
 */
package app.customviews.ftextview;

public interface TextEditListener
{
    void setUnderline(boolean status);
    void setItalic(boolean status);
    void setBold(boolean status);
    void onTextChanged(FEditText text);
    void onSelectionChanged(FEditText text,boolean exists);
    void onFocusChanged(FEditText text);
    void onEditEnd();
    void onEditStart();
}
