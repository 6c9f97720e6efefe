/*
 * Builds the left navigation drawer: a header with the stored account's nickname and avatar, a
 * settings row, and a list of menu entries. The entries come from the module list in
 * HandApplication.appConfigDao, skipping modules whose classname is "images" or "video", followed
 * by three fixed entries. Tapping an entry either asks MainActivity to swap in a content fragment,
 * chosen by the entry's title or by the matching module's classname and index, or opens
 * WebviewActivity with a title and url. The list is built once per fragment instance in
 * onCreateView, while onResume refreshes the header every time the fragment becomes visible.
 */
package com.solnonor.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solnonor.app.HandApplication;
import com.solnonor.app.MainActivity;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.AppConfigDao;
import com.solnonor.app.fragment.bean.NavDrawerItem;
import com.solnonor.app.fragment.ui.LoginActivity;
import com.solnonor.app.fragment.ui.PersonActivity;
import com.solnonor.app.fragment.ui.SettingActivity;
import com.solnonor.app.fragment.ui.WebviewActivity;
import com.solnonor.app.utils.ActivityUtils;
import com.solnonor.app.utils.StringUtil;
import com.solnonor.app.view.CircleImageView;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class LeftMenuFragment extends ListFragment {

    /**
     * Inflated only on the first onCreateView, so a recreated view hierarchy reuses the same root
     * view and its child views.
     */
    private View mMenu;
    /**
     * Stays null until initData runs; initView tests it so the menu entries are not added a second
     * time when the view is recreated.
     */
    private SampleAdapter mAdapter = null;
    private TextView tx_login;
    private CircleImageView iv_login;
    private LinearLayout ll_setting;
    private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类
    protected ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Holds the same titles, in the same order, as the adapter, so onListItemClick can read a
     * module title by list position.
     */
    List<NavDrawerItem> listitem = new ArrayList<NavDrawerItem>();
    /**
     * Copy of the module list with the recorded images module and video module taken out.
     */
    List<AppConfigDao.Modules> listNew = new ArrayList<AppConfigDao.Modules>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (mMenu == null) {
            mMenu = inflater.inflate(R.layout.fragment_left_menu, container, false);
        }
        initView();
        return mMenu;
    }

    private void initView() {
        iv_login = (CircleImageView) mMenu.findViewById(R.id.iv_login);
        tx_login = (TextView) mMenu.findViewById(R.id.tx_login);
        ll_setting = (LinearLayout) mMenu.findViewById(R.id.ll_setting);
        // The shared ImageLoader must be initialized before onResume calls displayImage for the
        // avatar.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));
        // The person drawable stands in for the avatar while it downloads, when the url is empty,
        // and when loading fails; the displayer rounds corners with radius 90.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.right_menu_person) // 设置图片下载期间显示的图片
                .showImageForEmptyUri(R.drawable.right_menu_person) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.right_menu_person) // 设置图片加载或解码过程中发生错误显示的图片
                .bitmapConfig(Bitmap.Config.RGB_565) // 设置图片的解码类型
                .imageScaleType(ImageScaleType.EXACTLY) // 设置图片的缩放类型
                .displayer(new RoundedBitmapDisplayer(90)) // 设置图片为圆角,参数表示圆角半径
                .cacheInMemory(true) // 设置下载的图片是否缓存在内存中
                .cacheOnDisc(true) // 设置下载的图片是否缓存在SD卡中
                .build(); // 创建配置过得DisplayImageOption对象

        ll_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityUtils.to(getActivity(), SettingActivity.class);
            }
        });
        // initData fills the adapter, and the adapter is then attached to the list only on the
        // first view creation.
        if (mAdapter == null) {
            initData();
            setListAdapter(mAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        HandApplication.getInstance();
        // The account is reread from stored preferences on every resume, so changes made while
        // another activity was in front show up when the drawer returns.
        HandApplication.user = HandApplication.getInstance().mSpUtil.getAccount();
        // A user counts as logged in only when an account exists and has a non-empty nickname;
        // tapping the avatar then opens PersonActivity instead of LoginActivity.
        if (HandApplication.user != null && !StringUtil.isEmpty(HandApplication.user.getLikename())) {
            tx_login.setText(HandApplication.user.getLikename());

            imageLoader.displayImage(HandApplication.user.getFacepic(), iv_login, options);

            iv_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.to(getActivity(), PersonActivity.class);
                }
            });
        } else {
            tx_login.setText("登录");
            // The empty uri makes ImageLoader fall back to the showImageForEmptyUri placeholder,
            // clearing any previous user's avatar.
            imageLoader.displayImage("", iv_login, options);
            iv_login.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ActivityUtils.to(getActivity(), LoginActivity.class);
                }
            });
        }
    }

    public class SampleAdapter extends ArrayAdapter<NavDrawerItem> {

        public SampleAdapter(Context context) {
            super(context, 0);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made each call, but on a recycled row it is replaced by the one
            // stored in the tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_left_menu_item, null);
                holder.title = (TextView) convertView.findViewById(R.id.title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Reads through the outer mAdapter field, which is this adapter instance.
            holder.title.setText(mAdapter.getItem(position).getTitle());
            return convertView;
        }

        class ViewHolder {
            ImageView icon;
            TextView title;
        }
    }

    AppConfigDao appConfigDao;

    /**
     * Records the index of the first "images" and first "video" module and lists every other
     * module by title. Example: modules [article "头条", images "图片", article "本地"] give imageId 1
     * and adapter entries 头条, 本地, 视觉, 专题, 全媒体.
     */
    private void initData() {
        mAdapter = new SampleAdapter(getActivity());
        if (HandApplication.appConfigDao != null && HandApplication.appConfigDao.getListModules() != null && HandApplication.appConfigDao.getListModules().size() > 0) {
            for (int i = 0; i < HandApplication.appConfigDao.getListModules().size(); i++) {
                if (HandApplication.appConfigDao.getListModules().get(i).getClassname().equals("images")) {
                    if (HandApplication.imageId == 0) {
                        HandApplication.imageId = i;
                    }
                } else if (HandApplication.appConfigDao.getListModules().get(i).getClassname().equals("video")) {
                    if (HandApplication.videoId == 0) {
                        HandApplication.videoId = i;
                    }
                } else {
                    listitem.add(new NavDrawerItem(HandApplication.appConfigDao.getListModules().get(i).getTitle()));
                    mAdapter.add(new NavDrawerItem(HandApplication.appConfigDao.getListModules().get(i).getTitle()));
                }
            }
        }
        // The fixed entries always follow the configured ones, even when no configuration is
        // loaded.
        listitem.add(new NavDrawerItem("视觉"));
        listitem.add(new NavDrawerItem("专题"));
        listitem.add(new NavDrawerItem("全媒体"));

        mAdapter.add(new NavDrawerItem("视觉"));
        mAdapter.add(new NavDrawerItem("专题"));
        mAdapter.add(new NavDrawerItem("全媒体"));

        if (HandApplication.appConfigDao != null && HandApplication.appConfigDao.getListModules() != null) {
            listNew.addAll(HandApplication.appConfigDao.getListModules());
        }
        // Removes only the images module at index imageId; the break stops the loop right after
        // removal, before shifted indices could be read.
        for (int i = 0; i < listNew.size(); i++) {
            if (listNew.get(i).getClassname().equals("images")) {
                if (HandApplication.imageId == i) {
                    listNew.remove(i);
                    break;
                }
            }
        }
        for (int i = 0; i < listNew.size(); i++) {
            if (listNew.get(i).getClassname().equals("video")) {
                // Compares against the index in the original list, because the earlier images
                // removal may have shifted positions in listNew.
                if (HandApplication.appConfigDao.getListModules().indexOf(listNew.get(i)) == HandApplication.videoId) {
                    listNew.remove(i);
                    break;
                }
            }
        }
    }

    /**
     * 更新主线程 FragmentMain Title
     * 判断左边menu 点击的item 是哪个
     * 并调用相应的Fragment 和 进行相应的数据 初始化
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Fixed titles are checked first; any other entry is resolved through the module whose
        // title it carries.
        Fragment fragment = null;
        if (mAdapter.getItem(position).getTitle().equals("专题")) {
            fragment = new ProjectFragment();
        } else if (mAdapter.getItem(position).getTitle().equals("镇区")) {
            fragment = new CountryFragment();
        } else if (mAdapter.getItem(position).getTitle().equals("视觉")) {
            fragment = new VisionFragment();
        } else if (mAdapter.getItem(position).getTitle().equals("全媒体")) {
            toChange("全媒体", "http://mobile.epaper.example/?appkey=YOUR_APP_KEY");
        } else if (position < listitem.size()) {

            String module_title = listitem.get(position).getTitle();
            String classname = null;
            // The first module whose title matches wins, and its index is stored in the shared
            // HandApplication.appConfigId for the fragment that opens next.
            for (int i = 0; i < HandApplication.appConfigDao.getListModules().size(); i++) {
                String title = HandApplication.appConfigDao.getListModules().get(i).getTitle();
                if (title.equals(module_title)) {
                    HandApplication.appConfigId = i;
                    classname = HandApplication.appConfigDao.getListModules().get(i).getClassname();
                    break;
                }
            }
            if (module_title != null && !module_title.equals("")) {
                // An article module at index 0 opens MainFragment, other article modules open
                // FragmentTab1; images and video modules open only when they are not the first one
                // recorded in initData, and a single-page module opens its plusdata link in the
                // web view.
                if (classname.equals("article") && HandApplication.appConfigId == 0) {
                    fragment = new MainFragment();
                } else if (classname.equals("article") && HandApplication.appConfigId != 0) {
                    fragment = new FragmentTab1();
                } else if (classname.equals("images") && HandApplication.appConfigId != HandApplication.imageId) {
                    fragment = new ImagesFragment();
                } else if (classname.equals("video") && HandApplication.appConfigId != HandApplication.videoId) {
                    fragment = new VideoFragment();
                } else if (classname.equals("plugin") && module_title.equals("直播")) {
                    fragment = new LiveFragment();
                } else if (classname.equals("onepage")) {
                    toChange(HandApplication.appConfigDao.getListModules().get(HandApplication.appConfigId).getTitle(), HandApplication.appConfigDao.getListModules().get(HandApplication.appConfigId).getPlusdata().getLink());
                }
            }
        }
        // The web view entries and titles matching no branch leave fragment null, so the main
        // content is not switched.
        if (fragment != null) {
            switchFragment(fragment, position);
        }
    }

    /**
     * WebviewActivity receives the page under the "url" and "title" keys of the bundle.
     */
    private void toChange(String title, String url) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        ActivityUtils.to(getActivity(), WebviewActivity.class, bundle);
    }

    private void switchFragment(Fragment fragment, int pos) {
        // The fragment may already be detached from its activity when the click arrives, in which
        // case nothing is switched.
        if (getActivity() == null) {
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        // The first entry shows the app name as the screen title instead of its own menu title.
        if (pos == 0) {
            mainActivity.switchContent(fragment, getResources().getString(R.string.app_name));
        } else {
            mainActivity.switchContent(fragment, mAdapter.getItem(pos).getTitle());
        }
    }

    /**
     * Callback contract for a menu selection, given the entry's position and a module id.
     */
    public interface SLMenuListOnItemClickListener {
        abstract void selectItem(final int pos, final String module_id);
    }

}
