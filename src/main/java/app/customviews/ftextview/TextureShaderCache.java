/*
 * Caches one repeating BitmapShader per effect preset number and applies texture, color-and-shadow
 * or shadow presets, either to a plain TextView or to an FEditText. Both style switches map the
 * same preset numbers to the same textures. A bitmap is decoded the first time its preset is used,
 * and the shader is then shared by every view styled through this cache. The TextView path works
 * on the view's paint, while the FEditText path calls the editor's own setShader, clearShadow and
 * setShadowLayer. refreshStyle, clearShader and applyTextColor undo parts of a preset on an
 * FEditText.
 */
package app.customviews.ftextview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Color;
import android.graphics.Shader;
import android.view.View;
import android.widget.TextView;

import mbc.tools.finance.greetingcardsgallery.R;

public class TextureShaderCache {
    private final Resources resources;
    /**
     * Indexed by preset number; only texture presets fill their slot, and a filled slot is never
     * replaced, so a preset keeps the texture it was first loaded with.
     */
    BitmapShader[] shaders = new BitmapShader[23];

    public TextureShaderCache(Context context) {
        resources = context.getResources();
    }

    /**
     * Shares its slots in shaders with applyTextureToView, so whichever path first uses a preset
     * decodes the bitmap for both.
     */
    private void applyTexture(FEditText textView, int index, int textureID) {
        textView.clearShadow();
        if (shaders[index] == null) {
            // REPEAT in both directions tiles the bitmap across text larger than the image.
            Bitmap mBitmap = BitmapFactory.decodeResource(resources, textureID);
            shaders[index] = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        textView.setShader(shaders[index]);
    }

    /**
     * Clears the paint's shadow layer so a textured label carries no shadow from an earlier shadow
     * preset or effect.
     */
    private void applyTextureToView(TextView textView, int index, int textureID) {
        textView.getPaint().clearShadowLayer();
        if (shaders[index] == null) {
            Bitmap mBitmap = BitmapFactory.decodeResource(resources, textureID);
            shaders[index] = new BitmapShader(mBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        }
        textView.getPaint().setShader(shaders[index]);
    }


    /**
     * Every call switches the view to a software layer, even for numbers with no case, which
     * change nothing else. Cases 4 to 6 drop any texture, set a fixed text color and add a shadow
     * whose radius is one twentieth of the paint's text size in pixels: 40 px text gives radius 2.
     * The offset is 1 px for dents and emboss and 2 px for foam.
     */
    public void applyViewStyle(TextView view, final int effectPreset) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        switch (effectPreset) {
            case 0:
                applyTextureToView(view, effectPreset, R.drawable.texture_gold);
                break;
            case 2:
                applyTextureToView(view, effectPreset, R.drawable.texture_silver);
                break;
            case 3:
                applyTextureToView(view, effectPreset, R.drawable.texture_diamond);
                break;
            //dents
            case 4:
                view.getPaint().setShader(null);
                float rad = view.getPaint().getTextSize() / 20;
                view.setTextColor(Color.parseColor("#333333"));
                view.getPaint().setShadowLayer(rad, -1, -1, Color.parseColor("#E0E0E0"));
                break;
            //emboss
            case 5:
                view.getPaint().setShader(null);
                view.setTextColor(Color.parseColor("#5c3317"));
                rad = view.getPaint().getTextSize() / 20;
                view.getPaint().setShadowLayer(rad, 1, 1, Color.parseColor("#E0E0E0"));
                break;
            //foam
            case 6:
                view.getPaint().setShader(null);
                view.setTextColor(Color.parseColor("#fffdd0"));
                rad = view.getPaint().getTextSize() / 20;
                view.getPaint().setShadowLayer(rad, 2, 2, Color.BLACK);
                break;
            //strawberry
            case 7:
                applyTextureToView(view, effectPreset, R.drawable.texture_strawbery);
                break;
            //sky
            case 8:
                applyTextureToView(view, effectPreset, R.drawable.texture_sky);
                break;
            //water
            case 9:
                applyTextureToView(view, effectPreset, R.drawable.texture_water);
                break;
            //ice
            case 10:
                applyTextureToView(view, effectPreset, R.drawable.texture_ice);
                break;
            //pine
            case 11:
                applyTextureToView(view, effectPreset, R.drawable.texture_pine);
                break;
            //wood_dark
            case 12:
                applyTextureToView(view, effectPreset, R.drawable.texture_wood_dark);
                break;
            //wood_light
            case 13:
                applyTextureToView(view, effectPreset, R.drawable.texture_wood_light);
                break;
            //leather
            case 14:
                applyTextureToView(view, effectPreset, R.drawable.texture_leather);
                break;
            //slate
            case 15:
                applyTextureToView(view, effectPreset, R.drawable.texture_slate);
                break;
            //granite
            case 17:
                applyTextureToView(view, effectPreset, R.drawable.texture_granite);
                break;
            //rock
            case 18:
                applyTextureToView(view, effectPreset, R.drawable.texture_rock);
                break;
            //colored_tiles
            case 19:
                applyTextureToView(view, effectPreset, R.drawable.texture_colored_tiles);
                break;
            //dried Mud
            case 20:
                applyTextureToView(view, effectPreset, R.drawable.texture_dried_mud);
                break;
            //paper
            case 21:
                applyTextureToView(view, effectPreset, R.drawable.texture_paper);
                break;
            default:
                break;
        }
    }


    /**
     * Same preset numbers and textures as applyViewStyle. Dents and emboss here take one thirtieth
     * of the editor's text size as the radius and shift the shadow 2 px instead of 1; foam matches
     * the view path. A text size of 60 gives dents radius 2 at offset (-2, -2).
     */
    public void applyEditStyle(FEditText view, final int effectPreset) {
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        switch (effectPreset) {
            case 0:
                applyTexture(view, effectPreset, R.drawable.texture_gold);
                break;
            case 2:
                applyTexture(view, effectPreset, R.drawable.texture_silver);
                break;
            case 3:
                applyTexture(view, effectPreset, R.drawable.texture_diamond);
                break;
            //dents
            case 4:
                view.setShader(null);
                float rad = view.getTextSize() / 30;
                view.setTextColor(Color.parseColor("#333333"));
                view.setShadowLayer(rad, -2, -2, Color.parseColor("#E0E0E0"));
                break;
            //emboss
            case 5:
                view.setShader(null);
                view.setTextColor(Color.parseColor("#5c3317"));
                rad = view.getTextSize() / 30;
                view.setShadowLayer(rad, 2, 2, Color.parseColor("#E0E0E0"));
                break;
            //foam
            case 6:
                view.setShader(null);
                view.setTextColor(Color.parseColor("#fffdd0"));
                rad = view.getTextSize() / 20;
                view.setShadowLayer(rad, 2, 2, Color.BLACK);
                break;
            //strawberry
            case 7:
                applyTexture(view, effectPreset, R.drawable.texture_strawbery);
                break;
            //sky
            case 8:
                applyTexture(view, effectPreset, R.drawable.texture_sky);
                break;
            //water
            case 9:
                applyTexture(view, effectPreset, R.drawable.texture_water);
                break;
            //ice
            case 10:
                applyTexture(view, effectPreset, R.drawable.texture_ice);
                break;
            //pine
            case 11:
                applyTexture(view, effectPreset, R.drawable.texture_pine);
                break;
            //wood_dark
            case 12:
                applyTexture(view, effectPreset, R.drawable.texture_wood_dark);
                break;
            //wood_light
            case 13:
                applyTexture(view, effectPreset, R.drawable.texture_wood_light);
                break;
            //leather
            case 14:
                applyTexture(view, effectPreset, R.drawable.texture_leather);
                break;
            //slate
            case 15:
                applyTexture(view, effectPreset, R.drawable.texture_slate);
                break;
            //granite
            case 17:
                applyTexture(view, effectPreset, R.drawable.texture_granite);
                break;
            //rock
            case 18:
                applyTexture(view, effectPreset, R.drawable.texture_rock);
                break;
            //colored_tiles
            case 19:
                applyTexture(view, effectPreset, R.drawable.texture_colored_tiles);
                break;
            //dried Mud
            case 20:
                applyTexture(view, effectPreset, R.drawable.texture_dried_mud);
                break;
            //paper
            case 21:
                applyTexture(view, effectPreset, R.drawable.texture_paper);
                break;
            default:
                break;
        }
    }

    /**
     * Removing the shader before the shadow means a shadow set here replaces any texture.
     */
    public void applyShadow(FEditText textView, float radius, float dx, float dy, int color) {
        textView.setShader(null);
        textView.setShadowLayer(radius, dx, dy, color);
    }

    /**
     * Preset -1 sets a zero, transparent shadow, and 0 an unshifted radius-3 shadow. Presets 1 to
     * 8 give a radius-5 shadow shifted 3 px, clockwise from up (1, dy -3) through right (3) and
     * down (5) to up-left (8). Unknown numbers leave the editor unchanged.
     */
    public void applyShadowPreset(FEditText textView, final int shadowPreset) {
        switch (shadowPreset) {
            case -1:
                applyShadow(textView, 0, 0, 0, Color.TRANSPARENT);
                break;
            case 0:
                applyShadow(textView, 3, 0, 0, Color.BLACK);
                break;
            case 1:
                applyShadow(textView, 5, 0, -3, Color.BLACK);
                break;
            case 2:
                applyShadow(textView, 5, 3, -3, Color.BLACK);
                break;
            case 3:
                applyShadow(textView, 5, 3, 0, Color.BLACK);
                break;
            case 4:
                applyShadow(textView, 5, 3, 3, Color.BLACK);
                break;
            case 5:
                applyShadow(textView, 5, 0, 3, Color.BLACK);
                break;
            case 6:
                applyShadow(textView, 5, -3, 3, Color.BLACK);
                break;
            case 7:
                applyShadow(textView, 5, -3, 0, Color.BLACK);
                break;
            case 8:
                applyShadow(textView, 5, -3, -3, Color.BLACK);
                break;
            default:
                break;
        }
    }

    /**
     * For presets 4 to 6, the color-and-shadow effects, calls clearShadow; any other preset except
     * -1 has its shader removed, and -1 changes nothing. The editor is invalidated in every case
     * so the change is redrawn.
     */
    public void refreshStyle(FEditText editText,int effectPreset){
        if (effectPreset != -1){
            if (effectPreset == 4 ||effectPreset == 5||effectPreset == 6){
                editText.clearShadow();
            }
            else {
                editText.setShader(null);
            }
        }
        editText.invalidate();
    }

    public void clearShader(FEditText editText){
        editText.setShader(null);
    }

    /**
     * A plain colour replaces a texture: the shader is cleared, so the colour the caller sets next
     * shows.
     */
    public void applyTextColor(FEditText editText){
        clearShader(editText);
    }


}
