/*
 * Supplies one fixed set of int values for the skinnable parts of the UI. Every getter returns a
 * constant with no state or branching, so repeated calls always yield the same value. Most values
 * come from drawable groups and several from color groups, and one is a packed color rather than a
 * resource id. A caller must know which kind each getter returns before using it.
 */
package com.ixvitro.bqpublic.skin;

import android.graphics.Color;

import com.zzy292.bqpublic.R;

/**
 * Default ISkin. Most getters return Android resource ids, some from the imported
 * com.zzy292.bqpublic.R and others from the fully qualified com.ixvitro.bqpublic.R. Both classes must
 * keep the referenced names.
 */
public class DefaultSkin implements ISkin {

    @Override
    public int getTitleBarBg() {
        // Unqualified R here resolves to the imported com.zzy292.bqpublic.R, not
        // com.ixvitro.bqpublic.R.
        return R.drawable.ic_title_background;
    }

    @Override
    public int getRefreshBarBg() {
        // Returns an id from the color group of com.ixvitro.bqpublic.R, not a drawable id. It is
        // the first of several getters here that do this, so callers must resolve it as a color
        // resource.
        return com.ixvitro.bqpublic.R.color.chat_face_bottom_check_btn_default_color;
    }

    @Override
    public int getTextColor() {
        // Although the getter is named for a text color, the value is a drawable-group id from the
        // imported R, not a color int. It must be resolved as a resource before use.
        return R.drawable.text_color_selector;
    }

    @Override
    public int getChatSendBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_right_bg;
    }

    @Override
    public int getChatFacePageBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_date_bg;
    }

    @Override
    public int getChatFaceDeleteBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_custom_face_manager_btn_default;
    }

    @Override
    public int getChatFaceBg() {
        // This is a color-group id, like getChatFaceLineBg and getChatMsgPopBgColor.
        return com.ixvitro.bqpublic.R.color.bottom_menu_bg;
    }

    @Override
    public int getChatFaceLineBg() {
        return com.ixvitro.bqpublic.R.color.feedback_content_stroke;
    }


    @Override
    public int getBroadCastBottombarBg() {
        return com.ixvitro.bqpublic.R.drawable.bottombar_firstbtn_blue_selector;
    }

    @Override
    public int getChatToolbarBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.chat_bottom_record_blue_clicked;
    }

    @Override
    public int getChatSendBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.chat_audio_right_4;
    }

    @Override
    public int getChatRecordBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.chat_audio_right_1;
    }

    @Override
    public int getCommonBottomFirstBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.bottombar_del_disabled;
    }

    @Override
    public int getCommonBottomNextBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.bottombar_end_blue_clicked;
    }

    @Override
    public int getCommonBottomPrevBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.bottombar_end_disabled;
    }

    @Override
    public int getCommonBottomEndBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.bottombar_begin_default;
    }

    @Override
    public int getCommonBottomDelBtnSelector() {
        return com.ixvitro.bqpublic.R.drawable.bizui;
    }

    @Override
    public int getChatMsgPopBgColor() {
        return com.ixvitro.bqpublic.R.color.bottom_menu_item_bg_press;
    }

    @Override
    public int getChatFaceClickSelector() {
        return com.ixvitro.bqpublic.R.drawable.chat_btn_voice_pressed;
    }

    @Override
    public int getFindSearchBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.scrawl_clear_press;
    }

    @Override
    public int getChatToolbarFaceBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_send_btn_focus;
    }

    @Override
    public int getChatToolbarImageBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_toolbar_file_selector;
    }

    @Override
    public int getChatToolbarPhotoBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_toolbar_image_selector;
    }

    @Override
    public int getChatToolbarFileBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_toolbar_face_selector;
    }

    @Override
    public int getChatToolbarVideoBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_toolbar_scrawl_selector;
    }

    @Override
    public int getChatToolbarVoipBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_toolbar_video_selector;
    }

    @Override
    public int getChatToolbarFontBg() {
        // This color-group id comes from the imported R, unlike the toolbar getters around it,
        // which use com.ixvitro.bqpublic.R. The name must exist in the imported class for this
        // getter to compile.
        return R.color.media_toolbar_btn_font_selector;
    }

    @Override
    public int getChatPressRecordBtnPressSelector() {
        return com.ixvitro.bqpublic.R.drawable.chat_bottom_send_blue_selector;
    }

    @Override
    public int getChatPressRecordBtnDefaultSelector() {
        return com.ixvitro.bqpublic.R.drawable.chat_bottom_send_blue_clicked;
    }

    @Override
    public int getZxingBottombarBg() {
        // This is the only getter that returns a color value rather than a resource id. Color.rgb
        // sets alpha to 0xFF, so the value is 0xFF333B41. Use it directly as a color and never
        // pass it where a resource id is expected.
        return Color.rgb(0x33, 0x3b, 0x41);
    }

    @Override
    public int getAboutLogoBg() {
        // This getter and the scrawl icon getters that follow draw on the imported R, so those
        // drawable names must exist there.
        return R.drawable.logo;
    }

    @Override
    public int getChatLeftItemBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_head_bg;
    }

    @Override
    public int getScrawlClearIconBg() {
        return R.drawable.scrawl_clear_selector;
    }

    @Override
    public int getScrawlUndoIconBg() {
        return R.drawable.scrawl_undo_selector;
    }

    @Override
    public int getScrawlPalletIconBg() {
        return R.drawable.scrawl_pallet_selector;
    }

    @Override
    public int getScrawlPhotoIconBg() {
        return R.drawable.scrawl_photo_selector;
    }

    @Override
    public int getScrawlEraserIconBg() {
        // Eraser and brush return drawable ids named for the press state, while the other scrawl
        // icons return ids named as selectors.
        return R.drawable.scrawl_eraser_press;
    }

    @Override
    public int getScrawlBrushIconBg() {
        return R.drawable.scrawl_brush_press;
    }

    @Override
    public int getChatCustomFaceManagerBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_bottom_toolbar_clicked;
    }

    @Override
    public int getChatFaceBottomBtnLayout() {
        return com.ixvitro.bqpublic.R.drawable.chat_btn_voice_default;
    }

    @Override
    public int getChatFaceBottomBtnBg() {
        // This is a color-group id, as is the add-text color below.
        return com.ixvitro.bqpublic.R.color.brush_f;
    }

    @Override
    public int getCustomFaceManagerAddBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.custom_face_preview_bg_default;
    }

    @Override
    public int getCustomFaceManagerAddTextColor() {
        return com.ixvitro.bqpublic.R.color.brush_i;
    }

    @Override
    public int getChatBgChooseBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_audio_progress_4;
    }

    @Override
    public int getChatToolbarScrawlBtnBg() {
        return com.ixvitro.bqpublic.R.drawable.chat_toolbar_photo_selector;
    }

    @Override
    public int getCustomFacePreviewBg() {
        return com.ixvitro.bqpublic.R.drawable.custom_view_gray_btn;
    }

    @Override
    public int getSysFacePreviewBg() {
        // This getter also reads the imported R. Eleven getters depend on that class:
        // getTitleBarBg, getTextColor, getChatToolbarFontBg, getAboutLogoBg, the six scrawl
        // getters and this one.
        return R.drawable.system_face_preview_bg_default;
    }
}
