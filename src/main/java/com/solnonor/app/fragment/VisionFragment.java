/*
 * Holds two tabs that each show a child fragment in vision_content. Each child is created on its
 * tab's first tap and is then only shown or hidden, so a hidden list keeps its rows. The images
 * tab is opened on first creation.
 */
package com.solnonor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnonor.app.R;

/**
 * The 视觉 screen: the tabs 图片 and 视频 showing ImagesFragment and VideoFragment.
 */
public class VisionFragment extends Fragment implements View.OnClickListener {

	private View tabImage, tabVideo;
	private Fragment images, video;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_vision, container, false);
		tabImage = view.findViewById(R.id.tab_image);
		tabVideo = view.findViewById(R.id.tab_video);
		tabImage.setOnClickListener(this);
		tabVideo.setOnClickListener(this);
		// Only on a fresh start; when state is restored, the images tab is not opened here.
		if (savedInstanceState == null) {
			onClick(tabImage);
		}
		return view;
	}

	/** Shows the tab's fragment and hides the other, so a hidden list keeps its rows and loads. */
	@Override
	public void onClick(View v) {
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Lazy creation: a tab's fragment is added only on its first tap and is reused after that.
		if (v == tabImage && images == null) {
			ft.add(R.id.vision_content, images = new ImagesFragment());
		} else if (v == tabVideo && video == null) {
			ft.add(R.id.vision_content, video = new VideoFragment());
		}
		// Shows the tapped tab's fragment and hides the other one if it exists. For example, the
		// first tap on video adds it and hides images.
		for (Fragment fragment : new Fragment[] { images, video }) {
			if (fragment != null) {
				if (fragment == (v == tabImage ? images : video)) {
					ft.show(fragment);
				} else {
					ft.hide(fragment);
				}
			}
		}
		// The selected state lets the tab backgrounds mark the open tab.
		tabImage.setSelected(v == tabImage);
		tabVideo.setSelected(v == tabVideo);
		ft.commit();
	}
}
