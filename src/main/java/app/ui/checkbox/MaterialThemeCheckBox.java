/*
 * Checkbox that can tint its button from the current Material theme. The constructor wraps the
 * context with a Material theme overlay and reads an explicit button tint and the use-theme-colors
 * flag from attributes. When the view is attached, theme colors are applied only if the flag is
 * set and no tint is present. The theme tint list is built lazily and cached in a field.
 */
package app.ui.checkbox;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.widget.CompoundButtonCompat;

import com.google.android.material.R;
import com.google.android.material.internal.ThemeEnforcement;

import com.google.android.material.resources.MaterialResources;
import com.google.android.material.theme.overlay.MaterialThemeOverlay;
import com.google.android.material.color.MaterialColors;

public class MaterialThemeCheckBox extends AppCompatCheckBox {

    private static final int defaultStyleRes =
            R.style.Widget_MaterialComponents_CompoundButton_CheckBox;

    /**
     * ColorStateList uses the first row that matches the current state, and a negated attribute
     * means that state must be absent. The four rows cover every enabled and checked combination
     * and line up index by index with thumbColors.
     */
    private static final int[][] stateSpecs = new int[][]{
            new int[]{android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{android.R.attr.state_enabled, -android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, android.R.attr.state_checked},
            new int[]{-android.R.attr.state_enabled, -android.R.attr.state_checked}
    };

    @Nullable
    private ColorStateList themeTintList;

    private boolean useThemeColors;

    public MaterialThemeCheckBox(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, R.attr.checkboxStyle);
    }

    /**
     * Built once from the view's theme on first call, then the cached list is reused on every
     * later call.
     */
    private ColorStateList getMaterialThemeColorsTintList() {
        if (themeTintList == null) {
            int colorControlActivated = MaterialColors.getColor(this,
                    R.attr.colorControlActivated);

            int colorSurface =  MaterialColors.getColor(this,
                    R.attr.colorSurface);
            int colorOnSurface = MaterialColors.getColor(this,
                    R.attr.colorOnSurface);
            int[] thumbColors = new int[stateSpecs.length];
            // Enabled and checked gets the activated color at full opacity. Enabled and unchecked
            // gets the on-surface color over the surface at 54%, and both disabled rows get it at
            // 38%.
            thumbColors[0] =
                    MaterialColors.layer(colorSurface, colorControlActivated, 1f);
            thumbColors[1] = MaterialColors.layer(colorSurface, colorOnSurface, 0.54f);
            thumbColors[2] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);
            thumbColors[3] = MaterialColors.layer(colorSurface, colorOnSurface, 0.38f);

            themeTintList = new ColorStateList(stateSpecs, thumbColors);
        }
        return themeTintList;
    }



    public MaterialThemeCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(MaterialThemeOverlay.wrap(context, attrs, defStyleAttr, defaultStyleRes),
                attrs,
                defStyleAttr);
        // Re-read so the attributes below resolve against the overlay-wrapped context given to
        // super, not the caller's original one.
        context = getContext();
        TypedArray a =
                ThemeEnforcement.obtainStyledAttributes(
                        context,
                        attrs,
                        R.styleable.MaterialCheckBox,
                        defStyleAttr,
                        defaultStyleRes);
        if (a.hasValue(R.styleable.MaterialCheckBox_buttonTint)) {
            CompoundButtonCompat.setButtonTintList(
                    this,
                    MaterialResources.getColorStateList(
                            context, a, R.styleable.MaterialCheckBox_buttonTint));
        }
        useThemeColors = a.getBoolean(R.styleable.MaterialCheckBox_useMaterialThemeColors, false);
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // An explicit tint wins: theme colors are applied only when no button tint list is set.
        if (useThemeColors
                && (CompoundButtonCompat.getButtonTintList(this) == null)) {
            setUseMaterialThemeColors(true);
        }
    }

    public void setUseMaterialThemeColors(boolean useThemeColors) {
        this.useThemeColors = useThemeColors;

        if (useThemeColors) {
            CompoundButtonCompat.setButtonTintList(this, getMaterialThemeColorsTintList());
        } else {
            // Turning theme colors off clears the tint entirely, including one that came from the
            // buttonTint attribute.
            CompoundButtonCompat.setButtonTintList(this,
                    null);
        }
    }

}
