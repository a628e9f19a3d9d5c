/*
 * Turns chat text that holds face codes (a '/' followed by a short name) into Android spannables
 * with face bitmaps, and serves paged slices of the face resource tables to a picker. getInstance
 * lazily builds the single converter and loads the code and name string arrays from resources,
 * pairing each code with the drawable at the same index in faces. getFacesSpannableString scans a
 * message for codes via that map, and getFacesByPage, getGifFacesByPage and getFaceSpannableString
 * index the arrays by page and position. Each page holds ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT = 18
 * entries.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FacesConverter {
	
	public static final int MAX_CUSTOM_FACE_NUM = 191;
	
	public static final int ONE_LINE_COUNT = 6;
	public static final int ONE_PAGE_LINE_COUNT = 3;
	
	public static final int SYS_FACE_PER_PAGE_NUM = 6;
	public static final int CUSTOM_FACE_PER_PAGE_NUM = 4;
	public static final int CUSTOM_ONE_PAGE_LINE_COUNT = 2;
	
	public static final int MAX_FACE_PAGE_NUM = 24;
	
	private static FacesConverter converter = null;
	
	public static String splitFaceStr = "\\/[\u4e00-\u9fa5]+";
	
	/**
	 * Filled by getFacesSpannableString with one FacePos per face it rendered, built from the span
	 * start, the span end and the face's index in facesStr; it is cleared at the start of each
	 * call.
	 */
	public List<FacePos> faceList = new ArrayList<FacePos>();
	
	/**
	 * Maps each face code from R.array.bqFaces to the drawable at the same index in faces; if a
	 * code appears twice, the later index wins.
	 */
	private static HashMap<String, Integer> mFaceHash;
	
	private static String[] facesStr;
	private static String[] facesName;
	
	public static int LENG_OF_FACESSTR = 2;
	/**
	 * Pages of 18 entries in faces, rounded down by integer division, so a trailing partial page
	 * is not counted.
	 */
	private int pageCount = 1;
	
	private static int[] faces = {R.drawable.lanqiu, R.drawable.ic_title_background, R.drawable.jingkong,
		R.drawable.file_et, R.drawable.file_compress, R.drawable.home, R.drawable.file_rar,
		R.drawable.fadai, R.drawable.ketou, R.drawable.feedback_content_edittext_shape,
		R.drawable.file_pdf, R.drawable.file_music, R.drawable.ku, R.drawable.pinpang, R.drawable.file_xlsx, R.drawable.huishou,
		R.drawable.find_friend_search_default_btn_selector, 0, R.drawable.hanxiao, R.drawable.piezui,
		R.drawable.kulou, R.drawable.kuaikule, R.drawable.find_friend_search_btn_no, R.drawable.download_img_progress_drawable,R.drawable.diaoxie,
		R.drawable.file_wps, R.drawable.guzhang, R.drawable.file_xls, R.drawable.haqian, R.drawable.file_txt,
		R.drawable.feed_small_image_not_down, R.drawable.file_other, R.drawable.piaochong, R.drawable.menu_bg,
		R.drawable.media_toolbar_btn_font_selector, 0, R.drawable.nanguo, R.drawable.ok,
		R.drawable.kelian, R.drawable.gouyin, R.drawable.input_to_change, R.drawable.naohuo,
		R.drawable.fadou, R.drawable.find_friend_search_default_btn_hov, R.drawable.file_ppt, R.drawable.logo,
		R.drawable.file_word, R.drawable.popup_menu_item_font_selector, R.drawable.message_net_off_icon, R.drawable.file_video,
		R.drawable.face_page_indicator_unfocused, R.drawable.kun, R.drawable.ganga, 0,
		R.drawable.meigui, R.drawable.jidong, R.drawable.liuhan, R.drawable.find_friend_search_default_btn,
		R.drawable.fan, R.drawable.liulei, R.drawable.ic_video, R.drawable.haixiu,
		R.drawable.image_preview_load_failure, R.drawable.file_zip, R.drawable.file_image, R.drawable.pijiu,
		R.drawable.huaixiao, R.drawable.file_dps, R.drawable.keai, R.drawable.dialog_shape,
		R.drawable.liwu, 0, R.drawable.feiwen, R.drawable.jingya,
		R.drawable.no, R.drawable.fendou, R.drawable.popup_menu_item_selector, R.drawable.ic_person,
		R.drawable.face_page_indicator_focused, R.drawable.more_pic_item_selector, R.drawable.koubi, R.drawable.horizon_divider_line,
		R.drawable.menu_icon, R.drawable.image_preview_load_wait, R.drawable.jiewu, R.drawable.lenghan,
		R.drawable.kafei, R.drawable.download_progress_drawable, R.drawable.file_pps, 0,
		R.drawable.jie, R.drawable.fanu, R.drawable.dialog_loading_icon, R.drawable.huitou,
		R.drawable.ic_arrow_right, 0, 0, 0, 
		0, 0, 0, 0,
		0, 0, 0, 0,
		0, 0
	};
	
	private static int[] FaceGifIds = {com.zzy292.bqpublic.R.drawable.gif_weixiao, R.drawable.zhemo, R.drawable.zuqiu,
		R.drawable.shui, R.drawable.shiai, R.drawable.yongbao, R.drawable.tiaotiao,
		R.drawable.scrawl_photo_selector, com.zzy292.bqpublic.R.drawable.gif_shui, R.drawable.se,
		R.drawable.text_color_selector, R.drawable.system_face_preview_bg_default, com.zzy292.bqpublic.R.drawable.gif_tiaopi, com.zzy292.bqpublic.R.drawable.gif_ziya,
		R.drawable.weixiao, R.drawable.yueliang, R.drawable.xigua, 0,
		R.drawable.yinxian, com.zzy292.bqpublic.R.drawable.gif_zhuakuang, com.zzy292.bqpublic.R.drawable.gif_tu, com.zzy292.bqpublic.R.drawable.gif_touxiao,
		R.drawable.woshou, R.drawable.scrawl_pallet_press, R.drawable.scrawl_pallet, R.drawable.tu,
		R.drawable.xlistview_arrow, R.drawable.weiqu, R.drawable.yiwen, R.drawable.titlebar_drawable_left,
		R.drawable.scrawl_undo_selector, R.drawable.taiyang, com.zzy292.bqpublic.R.drawable.gif_zhouma, com.zzy292.bqpublic.R.drawable.gif_yiwen,
		com.zzy292.bqpublic.R.drawable.gif_xu, 0, com.zzy292.bqpublic.R.drawable.gif_yun, com.zzy292.bqpublic.R.drawable.gif_zhemo,
		com.zzy292.bqpublic.R.drawable.gif_shuai, R.drawable.xiudale, R.drawable.zhutou, com.zzy292.bqpublic.R.drawable.gif_zaijian,
		R.drawable.scrawl_undo, R.drawable.xianwen, R.drawable.tiaosheng, com.zzy292.bqpublic.R.drawable.gif_xiudale,
		R.drawable.touxiao, com.zzy292.bqpublic.R.drawable.gif_zuohengheng, com.zzy292.bqpublic.R.drawable.gif_youhengheng, R.drawable.titlebar_drawable_left_focus,
		R.drawable.scrawl_photo_press, com.zzy292.bqpublic.R.drawable.gif_weiqu, R.drawable.xinsui, 0,
		com.zzy292.bqpublic.R.drawable.gif_yinxian, R.drawable.ziya, com.zzy292.bqpublic.R.drawable.gif_xia, R.drawable.xia,
		R.drawable.scrawl_undo_gray, com.zzy292.bqpublic.R.drawable.gif_xigua, R.drawable.zhouma, R.drawable.xu,
		R.drawable.zhuakuang, R.drawable.welcome, R.drawable.single_pic_msg_selector, com.zzy292.bqpublic.R.drawable.gif_zhutou,
		R.drawable.youtaiji, R.drawable.shuai, com.zzy292.bqpublic.R.drawable.gif_shiai, R.drawable.scrawl_menu_bg,
		com.zzy292.bqpublic.R.drawable.gif_xinsui, 0, R.drawable.shandian, com.zzy292.bqpublic.R.drawable.gif_shandian,
		com.zzy292.bqpublic.R.drawable.gif_zhadan, R.drawable.shengli, com.zzy292.bqpublic.R.drawable.gif_zuqiu, R.drawable.zhadan,
		R.drawable.scrawl_photo, com.zzy292.bqpublic.R.drawable.gif_yueliang, com.zzy292.bqpublic.R.drawable.gif_taiyang, R.drawable.youhengheng,
		com.zzy292.bqpublic.R.drawable.gif_yongbao, R.drawable.zhuanquan,R.drawable.zuotaiji, com.zzy292.bqpublic.R.drawable.gif_woshou,
		com.zzy292.bqpublic.R.drawable.gif_shengli, R.drawable.scrawl_pallet_selector, R.drawable.tiaopi, 0,
		R.drawable.zuohengheng, R.drawable.scrawl_undo_press, R.drawable.scrawl_eraser_selector, R.drawable.yun,
		R.drawable.zaijian, 0, 0, 0,
		0, 0, 0, 0, 
		0, 0, 0, 0,
		0, 0
	};
	
	/**
	 * The page count depends only on the length of the static faces table, so it can be computed
	 * before initFacesStr runs.
	 */
	private FacesConverter() {
		pageCount = faces.length / ONE_LINE_COUNT / ONE_PAGE_LINE_COUNT;
	}
	
	/**
	 * The instance is created and the resource arrays loaded only on the first call, which needs
	 * GlobalData.applicationContext to be set already.
	 */
	public static FacesConverter getInstance() {
		if (converter == null) {
			converter = new FacesConverter();
			initFacesStr();
		}
		
		return converter;
	}
	
	public static String[] getFaceNames(){
		return facesStr;
	}
	
	public static int[] getFaceGifIds(){
		return FaceGifIds;
	}
	
	/**
	 * Index i of facesStr is paired with faces[i], so bqFaces must not have more entries than
	 * faces or the loop throws ArrayIndexOutOfBoundsException; facesName uses the same indexing
	 * for getFaceStringName.
	 */
	private static void initFacesStr() {
		facesStr = GlobalData.applicationContext.getResources().getStringArray(R.array.bqFaces);
		facesName = GlobalData.applicationContext.getResources().getStringArray(com.zzy292.bqpublic.R.array.bqFacesName);
		
		mFaceHash = new HashMap<String, Integer>();
		
		for (int i = 0; i < facesStr.length; i++) {
			mFaceHash.put(facesStr[i], faces[i]);
		}
	}
	
	/**
	 * Copies the 18 entries of one page; page 2 starts at index 2 * 18 = 36, and a page that runs
	 * past the end of the array throws from System.arraycopy.
	 */
	public int[] getFacesByPage(int pageID) {
		int[] page = new int[ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT];
		System.arraycopy(faces, pageID * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT, page, 0, ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT);
		return page;
	}
	
	public int[] getGifFacesByPage(int pageID) {
		int[] page = new int[ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT];
		System.arraycopy(FaceGifIds, pageID * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT, page, 0, ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT);
		return page;
	}
	
	/**
	 * Page 0 holds the first 7 items (indices 0-6), and page n >= 1 holds 8 items starting at
	 * 8n-1, so page 1 is indices 7-14. The last page is cut at the list end, and the start index
	 * must not exceed data.size(). The result is a subList view of data, not a copy.
	 */
	public static List<CustomFaceData> getCustomFacesByPage(int pageID, List<CustomFaceData> data) {
		
		if (pageID == 0) {
			if (data.size() >= 7)
				data = data.subList(0, 7); // 0-6
		} else {
			if (data.size() < pageID * 8 + 7)
				data = data.subList(pageID * 8 - 1, data.size());
			else
				data = data.subList(pageID * 8 - 1, pageID * 8 + 7);
		}
		return data;
	}
	
	/**
	 * Returns msg with an ImageSpan over every recognised face code; faceList receives the
	 * positions.
	 */
	public SpannableString getFacesSpannableString(Context context, String msg, int size) {
        
		synchronized(faceList) {
			faceList.clear();
		}
        SpannableString spannableString = new SpannableString(msg);
        
        // Trailing empty pieces are dropped by split, and "//" yields an empty piece that is
        // skipped below.
        String[] record = msg.split("/");
		// tmp rebuilds the text before the current '/', so tmp.length() is that slash's offset in
		// msg.
		String tmp = record.length > 0 ? record[0] : "";
		
		if (record.length > 1) {
			for (int i = 1; i < record.length; i++) {
				
				int resID = -1;
				int strLen = -1; 
				String faceStr = ""; 
				String sub = record[i];
				
				// after each '/', try a two-char, then a one-char, then a three-char face name
				if (!sub.equals("")) {
				
					try {
						faceStr = sub.subSequence(0, 2).toString();
						// A missing key makes get return null, and unboxing it throws, so a miss
						// lands in the catch as -1; a piece shorter than the tried length throws
						// from subSequence the same way.
						resID = mFaceHash.get(faceStr);
					} catch (Exception e) {
						resID = -1;    
					}
					
					if (resID < 0) {
						try {
							faceStr = sub.subSequence(0, 1).toString();
							resID = mFaceHash.get(sub.subSequence(0, 1));
						} catch (Exception e) {
							resID = -1;    
						}
						
						if (resID < 0) {
							try {
								faceStr = sub.subSequence(0, 3).toString();
								resID = mFaceHash.get(sub.subSequence(0, 3));
							} catch (Exception e) {
								resID = -1;       
							}
							
							// strLen counts the '/' plus the name, so a three-char name covers 4
							// characters; the one- and two-char matches set 2 and 3.
							if (resID >= 0)
								strLen = 4;
						} else {
							strLen = 2;
						}
					} else {
						strLen = 3;
					}
				}
				
				if (resID >= 0) {
				
					try {
				    	Bitmap img = BitmapUtil.decodeResource(resID, context, size);
				        ImageSpan span = new ImageSpan(GlobalData.applicationContext, img);
				        // For "ab/xy" with "xy" a face code, tmp is "ab", so the span covers
				        // offsets 2 to 5, which is "/xy".
				        spannableString.setSpan(span, tmp.length(), tmp.length() + strLen, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				        
				        // The code's index in facesStr is stored with the span range so callers
				        // can map a span back to its face.
				        for (int j = 0; j < facesStr.length; j++) {
				        	if (faceStr.equals(facesStr[j])) {
				        		faceList.add(new FacePos(tmp.length(), tmp.length() + strLen, j));
				        		break;
				        	}
				        }
				    } catch (Exception e) {
				    	e.printStackTrace();
				    }
				}
				// Appending the piece plus "/" keeps tmp the same length as the matching prefix of
				// msg: "ab" + "xy" + "/" has the length of "ab/xy". This keeps the next slash's
				// offset correct.
				tmp = tmp + record[i] + "/";
			}
		}
        
        return spannableString;
    }
	
	public int getPageCount() {
		return pageCount;
	}
	
	/**
	 * Indexes faces with the same page layout as getFacesByPage: page 1, position 4 reads
	 * faces[22].
	 */
	private int getFaceResByPos(int pageID, int position) {
		return faces[pageID * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT + position];
	}
	
	public String getFaceStringName(int pageID, int position) {
		return facesName[pageID * ONE_LINE_COUNT * ONE_PAGE_LINE_COUNT + position];
	}
	
	/**
	 * The span covers the whole face name text, so deleting it in an editor removes the image as
	 * one unit.
	 */
	public SpannableString getFaceSpannableString(int pageID, int position) {
		int faceRes = getFaceResByPos(pageID, position);
	    ImageSpan span = new ImageSpan(GlobalData.applicationContext, faceRes);
	    SpannableString spannableString = new SpannableString(getFaceStringName(pageID, position));
	    spannableString.setSpan(span, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	    return spannableString;
	}
	
	/**
	 * Each match of splitFaceStr is replaced with the text of R.string.chat_audio_file_not_exist,
	 * and null input gives an empty string.
	 */
	public String getNotifyString(String notify) { 
		if (notify == null) {
			return "";
		}
		
		String newNotify = notify.replaceAll(splitFaceStr,
				GlobalData.applicationContext.getString(R.string.chat_audio_file_not_exist));
		return newNotify;
	}
}
