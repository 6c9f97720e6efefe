/*
 * Fetches an item's comments on a background thread through GlobalTools.getComments. The result,
 * or an error text, goes to a main-thread Handler. The handler replaces the shared comments list
 * and refreshes the adapter, which reads that same list. The id and type extras are passed on
 * unchecked, even when null.
 */
package com.solnonor.app.fragment.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnonor.app.BaseDetailActivity;
import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.fragment.bean.CommentDao;
import com.solnonor.app.tools.GlobalTools;
import com.solnonor.app.utils.WarnUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Lists the comments of an article or gallery ("id" and "type" extras).
 */
public class CommentActivity extends BaseDetailActivity {

	private static final int OK = 0;
	private static final int FAIL = 1;

	@ViewInject(id = R.id.comment_list)
	ListView listView;

	@ViewInject(id = R.id.comment_empty)
	TextView emptyView;

	/**
	 * Shared by the handler and the adapter; it is changed only inside handleMessage on the main
	 * thread, so the ListView never sees it change between notifications.
	 */
	private List<CommentDao> comments = new ArrayList<CommentDao>();
	private CommentAdapter adapter = new CommentAdapter();

	/**
	 * Created during field initialisation on the main thread, so it binds to the main looper and
	 * its handleMessage may touch views.
	 */
	private Handler mHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == OK) {
				// Clearing first makes each result replace the earlier rows rather than append to
				// them; a null result leaves the list empty, and the empty view is shown.
				comments.clear();
				if (msg.obj != null) {
					comments.addAll((List<CommentDao>) msg.obj);
				}
				adapter.notifyDataSetChanged();
				emptyView.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
			} else {
				WarnUtils.toast(CommentActivity.this, (String) msg.obj);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_comment);
		initTitleBarForLeft("评论");
		// The adapter is attached before the fetch starts, so the handler's notifyDataSetChanged
		// always reaches a ListView that is already bound.
		listView.setAdapter(adapter);
		HandApplication.getInstance().addActivity(this);
		final String id = getIntent().getStringExtra("id");
		final String type = getIntent().getStringExtra("type");
		final GlobalTools globalTool = new GlobalTools(this);
		new Thread() {
			public void run() {
				try {
					mHandler.obtainMessage(OK, globalTool.getComments(id, type)).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					// A null exception message falls back to a fixed text, so the handler never
					// shows a null toast.
					mHandler.obtainMessage(FAIL, e.getMessage() == null ? "网络异常!" : e.getMessage()).sendToTarget();
				}
			}
		}.start();
	}

	/** Rows of item_comment: name, time, text. */
	private class CommentAdapter extends BaseAdapter {

		public int getCount() {
			return comments.size();
		}

		public Object getItem(int position) {
			return comments.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused as they are; all three text views are overwritten below, so
			// no old values remain.
			if (convertView == null) {
				convertView = LayoutInflater.from(CommentActivity.this).inflate(R.layout.item_comment, parent, false);
			}
			CommentDao c = comments.get(position);
			((TextView) convertView.findViewById(R.id.comment_name)).setText(c.getLikename());
			((TextView) convertView.findViewById(R.id.comment_time)).setText(c.getCreatetime());
			((TextView) convertView.findViewById(R.id.comment_content)).setText(c.getContent());
			return convertView;
		}
	}
}
