/*
 * Grid adapter for one page of custom faces. Page 0 has an extra first cell, a face-manager button
 * taken from the current skin, so its face positions are shifted by one. Other pages map positions
 * directly to list entries. Each cell's image is forced square, sized to fit a 4-column by 2-row
 * grid, and decoded from the face file at up to 120x120. A fallback drawable is used when decoding
 * fails.
 */
package com.ixvitro.bqpublic.faces;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixvitro.bqpublic.R;
import com.ixvitro.bqpublic.bitmap.BitmapUtil;
import com.ixvitro.bqpublic.common.GlobalData;
import com.ixvitro.bqpublic.skin.SkinManager;
import com.ixvitro.bqpublic.util.AndroidUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CustomFaceGridAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflate;

    private int currentPage;
    /**
     * The constructor replaces this list with the caller's own list reference, so later changes
     * the caller makes to it show up here.
     */
    private List<CustomFaceData> customFacePaths = new ArrayList<CustomFaceData>();

    private final int itemWidth;
    private final int itemHeight;
    private final int itemFinalWidth;

    public CustomFaceGridAdapter(int currentPage, List<CustomFaceData> cusFacePaths, Context context) {
        super();

        this.currentPage = currentPage;
        this.customFacePaths = cusFacePaths;
        this.context = context;

		// The width is the screen width minus 61dp, split into 4 columns. The height is 140dp
		// minus 1px, split into 2 rows. Example: if dip2px gives 183 and 420 on a 1080px screen,
		// then width is (1080-183)/4 = 224 and height is (420-1)/2 = 209.
		itemWidth = (GlobalData.getScreenWidth(false)
				- AndroidUtil.dip2px(context, 61)) / 4;
		itemHeight = (AndroidUtil.dip2px(context, 140) - 1) / 2;
		// The smaller side is used for both dimensions, so the square cell fits within the column
		// and the row.
		itemFinalWidth = Math.min(itemHeight, itemWidth);

        inflate = LayoutInflater.from(context);
    }

    public int getCount() {
        // Page 0 reports one extra cell for the manager button. With 5 faces it shows 6 cells.
        return currentPage == 0 ? customFacePaths.size() + 1 : customFacePaths.size();
    }

    public Object getItem(int position) {
        // On page 0, position 0 returns null, so callers must treat null as the manager button
        // rather than a face.
        return currentPage == 0 ?  (position == 0 ? null : customFacePaths.get(position - 1)) : customFacePaths.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * One holder field shared across calls. It is reassigned on every getView and only stays valid
     * during that call.
     */
    ViewHolder holder;

    @SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
        // Size parameters are applied only when a cell is inflated. Recycled views keep the size
        // they were given then.
        if (null == convertView) {
            convertView = inflate.inflate(R.layout.chat_face_grid_item, null);
            holder = new ViewHolder();

            holder.image = (ImageView) convertView.findViewById(R.id.galleryImageMainView);

            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.height = itemFinalWidth;
            params.width = itemFinalWidth;
            holder.image.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if(currentPage == 0) {
        	if(position == 0) {
        		// The manager cell uses a solid skin color as its background. Face cells set the
        		// click selector as background, so a recycled cell is reset either way.
        		holder.image.setImageResource(SkinManager.getInstance().getiSkin().getChatCustomFaceManagerBtnBg());
        		holder.image.setBackgroundColor(context.getResources().getColor(SkinManager.getInstance().getiSkin().getChatFaceBg()));
        	} else {
        		File file = new File(customFacePaths.get(position - 1).getPathStr());
                // Decoding runs synchronously on the calling thread each time getView binds a face
                // cell.
                Bitmap customBm = BitmapUtil.convertBitmap(file, 120, 120);
                if (customBm != null) {
                	holder.image.setImageBitmap(customBm);
                } else {
                	holder.image.setImageResource(R.drawable.qinqin);
                }
                
                holder.image.setBackgroundResource(SkinManager.getInstance().getiSkin().getChatFaceClickSelector());
        	}
        	
        } else {
	        // Pages after the first have no manager cell, so positions index the list directly.
	        File file = new File(customFacePaths.get(position).getPathStr());
	        Bitmap customBm = BitmapUtil.convertBitmap(file, 120, 120);
	        if (customBm != null) {
	        	holder.image.setImageBitmap(customBm);
	        } else {
	        	holder.image.setImageResource(R.drawable.qinqin);
	        }
	        
	        holder.image.setBackgroundResource(SkinManager.getInstance().getiSkin().getChatFaceClickSelector());
        }
        
        return convertView;
    }


    public class ViewHolder {
        ImageView image;
    }
}
