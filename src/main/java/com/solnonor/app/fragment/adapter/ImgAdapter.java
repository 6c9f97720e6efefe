/*
 * Image list rows: a large picture over a title, reusing row views through a ViewHolder. Read
 * items get the grey title colour. Subclasses choose which field supplies the picture.
 */
package com.solnonor.app.fragment.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.ArticleListDao;

import java.util.List;

/**
 * 图片列表适配器: 大图加标题, 已读的标题显示为灰色。
 */
public class ImgAdapter extends RowAdapter<ArticleListDao> {

	public ImgAdapter(Context context, List<ArticleListDao> list) {
		super(context, list);
	}

	/** 行里显示的图片地址 */
	protected String getPicture(ArticleListDao item) {
		return item.getIndexpic();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated only when there is no recycled view; the holder keeps its views so
		// findViewById runs once per row view.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_img, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.title = (TextView) convertView.findViewById(R.id.item_title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ArticleListDao item = list.get(position);
		holder.title.setText(item.getTitle());
		// Grey or black is set on every bind, because a recycled row may carry the other colour.
		holder.title.setTextColor(item.getIsRead() ? NewsAdapter.COLOR_READ : Color.BLACK);
		ImageLoader.getInstance().displayImage(getPicture(item), holder.image, NewsAdapter.OPTIONS);
		return convertView;
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
	}
}
