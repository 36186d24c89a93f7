/*
 * Resolves resource ids at runtime by name into mutable static fields rather than compile-time
 * constants. Each nested class groups the ids of one resource type, and loadResourceIds fills
 * every field with Resources.getIdentifier against the calling app's package. Until it runs, all
 * fields are 0, and any name not found also yields 0, which Android treats as no resource. Other
 * code reads these fields, for example Foundation reads the two IntegerRes ids right after loading
 * them, so the load must come first.
 */
package com.lanvotec.foundation.resources;

import android.content.Context;
import android.content.res.Resources;

public class ResourceIds {

    /**
     * Drawable ids; like every nested class here, its fields are process-wide statics that each
     * load overwrites.
     */
    public static final class DrawableRes {

        public static int circleBg;

        public static int clearInputButton;

        public static int pullRefreshviewArrow;

    }

    /**
     * Layout ids, for inflating by id once loaded.
     */
    public static final class LayoutRes {

        public static int pullRefreshviewHead;

    }

    /**
     * Animation ids, looked up under the "anim" type.
     */
    public static final class AnimRes {

        public static int breath;

        public static int iconScale;

    }

    /**
     * View ids used to find views inside the dialog and menu layouts and the pull-to-refresh
     * header.
     */
    public static final class IdRes {

        public static int dialogContentview;

        public static int dialogMessage;

        public static int dialogNegativeButton;

        public static int dialogPositiveButton;

        public static int dialogTitle;

        public static int dialogTitleContainer;

        public static int menuDialogCancel;

        public static int menuDialogItemButton;

        public static int menuDialogItemIcon;

        public static int menuDialogItemList;

        public static int menuDialogItemText;

        public static int menuDialogTitle;

        public static int pullRefreshviewProgress;

    }

    /**
     * Dimension ids; the values themselves are read later through Resources, not stored here.
     */
    public static final class DimenRes {

        public static int dialogListviewHeight;

        public static int dialogListviewItemHeight;

        public static int pullViewFontSize;

        public static int foundationSmall;

        public static int foundationSpacing;

        public static int foundationSpacingBig;

        public static int foundationSpacingSuperbig;

    }

    /**
     * Array resource id; only the id is stored, not the array contents.
     */
    public static final class ArrayRes {

        public static int invalidDeviceIds;

    }

    /**
     * Colour resource id.
     */
    public static final class ColorRes {

        public static int themeColor;

    }

    /**
     * Integer resource ids, read by Foundation to get the maximum image size.
     */
    public static final class IntegerRes {

        public static int maxImageheight;

        public static int maxImagewidth;

    }

    /**
     * Looks up each name under the type its nested class stands for, in the package of ctx, so a
     * name is found only if it exists under the app's own package. Calling it again simply repeats
     * the lookups and overwrites the fields.
     */
    public static void loadResourceIds(Context ctx) {
        Resources resources = ctx.getResources();
        String packageName = ctx.getPackageName();
        AnimRes.breath = resources.getIdentifier(
            "lanvotec_breath",
            "anim",
            packageName);
        AnimRes.iconScale = resources.getIdentifier(
            "lanvotec_icon_scale",
            "anim",
            packageName);
        ArrayRes.invalidDeviceIds = resources.getIdentifier(
            "lanvotec_invalid_deviceids",
            "array",
            packageName);
        // Unlike the other names, this one does not share their common prefix, so it must match
        // the colour resource's name exactly.
        ColorRes.themeColor = resources.getIdentifier(
            "kt_theme_color",
            "color",
            packageName);
        DimenRes.dialogListviewHeight = resources.getIdentifier(
            "lanvotec_dialog_listview_height",
            "dimen",
            packageName);
        DimenRes.dialogListviewItemHeight = resources.getIdentifier(
            "lanvotec_dialog_listview_item_height",
            "dimen",
            packageName);
        DimenRes.pullViewFontSize = resources.getIdentifier(
            "lanvotec_foundation_pull_view_font_size",
            "dimen",
            packageName);
        DimenRes.foundationSmall = resources.getIdentifier(
            "lanvotec_foundation_small",
            "dimen",
            packageName);
        DimenRes.foundationSpacing = resources.getIdentifier(
            "lanvotec_foundation_spacing",
            "dimen",
            packageName);
        DimenRes.foundationSpacingBig = resources.getIdentifier(
            "lanvotec_foundation_spacing_big",
            "dimen",
            packageName);
        DimenRes.foundationSpacingSuperbig = resources.getIdentifier(
            "lanvotec_foundation_spacing_superbig",
            "dimen",
            packageName);
        DrawableRes.circleBg = resources.getIdentifier(
            "lanvotec_circle_bg",
            "drawable",
            packageName);
        DrawableRes.clearInputButton = resources.getIdentifier(
            "lanvotec_clear_input_button",
            "drawable",
            packageName);
        DrawableRes.pullRefreshviewArrow = resources.getIdentifier(
            "lanvotec_pull_refreshview_arrow",
            "drawable",
            packageName);
        // The "id" type finds ids declared with @+id in layouts or in an ids resource file.
        IdRes.dialogContentview = resources.getIdentifier(
            "lanvotec_dialog_contentview",
            "id",
            packageName);
        IdRes.dialogMessage = resources.getIdentifier(
            "lanvotec_dialog_message",
            "id",
            packageName);
        IdRes.dialogNegativeButton = resources.getIdentifier(
            "lanvotec_dialog_negative_button",
            "id",
            packageName);
        IdRes.dialogPositiveButton = resources.getIdentifier(
            "lanvotec_dialog_positive_button",
            "id",
            packageName);
        IdRes.dialogTitle = resources.getIdentifier(
            "lanvotec_dialog_title",
            "id",
            packageName);
        IdRes.dialogTitleContainer = resources.getIdentifier(
            "lanvotec_dialog_title_container",
            "id",
            packageName);
        IdRes.menuDialogCancel = resources.getIdentifier(
            "lanvotec_menu_dialog_cancel",
            "id",
            packageName);
        IdRes.menuDialogItemButton = resources.getIdentifier(
            "lanvotec_menu_dialog_item_button",
            "id",
            packageName);
        IdRes.menuDialogItemIcon = resources.getIdentifier(
            "lanvotec_menu_dialog_item_icon",
            "id",
            packageName);
        IdRes.menuDialogItemList = resources.getIdentifier(
            "lanvotec_menu_dialog_item_list",
            "id",
            packageName);
        IdRes.menuDialogItemText = resources.getIdentifier(
            "lanvotec_menu_dialog_item_text",
            "id",
            packageName);
        IdRes.menuDialogTitle = resources.getIdentifier(
            "lanvotec_menu_dialog_title",
            "id",
            packageName);
        IdRes.pullRefreshviewProgress = resources.getIdentifier(
            "lanvotec_pull_refreshview_progress",
            "id",
            packageName);
        // If either integer name is absent the id is 0, and Foundation then falls back to 1024 for
        // that dimension.
        IntegerRes.maxImageheight = resources.getIdentifier(
            "lanvotec_foundation_max_imageheight",
            "integer",
            packageName);
        IntegerRes.maxImagewidth = resources.getIdentifier(
            "lanvotec_foundation_max_imagewidth",
            "integer",
            packageName);
        // Layout id for the pull-to-refresh header.
        LayoutRes.pullRefreshviewHead = resources.getIdentifier(
            "lanvotec_pull_refreshview_head",
            "layout",
            packageName);
    }
}
