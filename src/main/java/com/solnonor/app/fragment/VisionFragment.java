package com.solnonor.app.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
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
		if (savedInstanceState == null) {
			onClick(tabImage);
		}
		return view;
	}

	@Override
	public void onClick(View v) {
		Fragment fragment;
		if (v == tabImage) {
			fragment = images == null ? images = new ImagesFragment() : images;
		} else {
			fragment = video == null ? video = new VideoFragment() : video;
		}
		tabImage.setSelected(v == tabImage);
		tabVideo.setSelected(v == tabVideo);
		getChildFragmentManager().beginTransaction().replace(R.id.vision_content, fragment)
				.commit();
	}
}
