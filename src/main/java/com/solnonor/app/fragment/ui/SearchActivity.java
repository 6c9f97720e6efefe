/*
 * Runs a news search screen: the typed keyword, once it passes a non-blank check, is added to a
 * comma-separated history in SharedPreferences and passed to SearchDetailActivity under
 * "searchKey". Each time the screen becomes visible, onStart reloads that history into keywords.
 * onResume then wraps keywords in an adapter, so the edit box suggests earlier searches. The title
 * bar's left button hides the soft keyboard and closes the screen.
 */
package com.solnonor.app.fragment.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solnonor.app.HandApplication;
import com.solnonor.app.R;
import com.solnonor.app.utils.StringUtil;
import com.solnonor.app.utils.WarnUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class SearchActivity extends FinalActivity implements View.OnClickListener {
	@ViewInject(id = R.id.btnSearch)
	Button btnSearch;
	@ViewInject(id = R.id.edtSearch)
	AutoCompleteTextView edtSearch;

	/**
	 * Refilled from history in each onStart. Get never returns null here, because split always
	 * yields at least one element.
	 */
	public static String[] keywords = null;
	private ArrayAdapter<String> arrayAdapter = null;
	
	String beforeStr = null;// 得到输入编辑框中原来输入的内容

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_search);
		initTitleBar();
		initView();
		HandApplication.getInstance().addActivity(SearchActivity.this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runs before onResume, so the adapter built there includes keys saved on an earlier visit
		// to the detail screen.
		keywords = Get();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// An empty history splits to a one-element array holding "", so this branch still runs and
		// gives the adapter one blank suggestion.
		if (keywords!=null && keywords.length>0) {
			arrayAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, keywords);
			edtSearch.setAdapter(arrayAdapter);
		}
		arrayAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		
	}
	// 点击左上角按钮时，触发事件
		private void initTitleBar() {
			ImageView leftButton = (ImageView) findViewById(R.id.left_btn);
			leftButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					// The keyboard is attached to edtSearch's window, so its token is used to
					// close the keyboard before finish.
					imm.hideSoftInputFromWindow(SearchActivity.this.edtSearch.getWindowToken(), 0);
					finish();
				}
			});
			TextView title = (TextView) findViewById(R.id.title);
			title.setText("新闻搜索");
			ImageView rightBtn = (ImageView) findViewById(R.id.right_btn);
			rightBtn.setVisibility(View.INVISIBLE);
		}
	private void initView() {
		btnSearch.setOnClickListener(this);
		btnSearch.addTextChangedListener(textWatcher);
	}

	@Override
	public void onClick(View v) {
		// The button is tested first because a Button is also a TextView. Any other clicked
		// TextView searches for its own trimmed text.
		if (v == btnSearch) {
			if (validate()) {
				enterDetail(edtSearch.getText().toString().trim());
			}
		} else if (v instanceof TextView) {
			enterDetail(((TextView) v).getText().toString().trim());
		}
	}
	private void enterDetail(String searchKey) {
		Intent intent = new Intent()
		.setClass(SearchActivity.this, SearchDetailActivity.class);
		Bundle bundle=new Bundle();
		// Recorded before the detail screen starts, so the key appears in suggestions on the next
		// onStart.
		Save(searchKey);
		bundle.putString("searchKey", searchKey);
		intent.putExtras(bundle);
		startActivity(intent);
	}
	private boolean validate() {
		boolean valid = false;
		// Trimming first means a whitespace-only entry is rejected just like an empty one.
		if (edtSearch.getText().toString().trim().equals("")) {
			Toast.makeText(SearchActivity.this, "请输入搜索内容！", Toast.LENGTH_SHORT)
					.show();
		} else {
			valid = true;
		}
		return valid;
	}
	
	private String[] Get() {
	    String history_str = getSharedPreferences("history_strs", Context.MODE_PRIVATE)
	        .getString("history", "");
	    // Every saved entry ends with a comma. For example "a,b," splits to ["a","b"], because
	    // split drops trailing empty strings.
	    String[] hisArrays = history_str.split(",");
	    return hisArrays;
	  }

	  private void Save(String key) {
	    SharedPreferences sp = getSharedPreferences("history_strs", Context.MODE_PRIVATE);
	    String save_Str = sp.getString("history", "");
	    String[] hisArrays = save_Str.split(",");
	    for (int i = 0; i < hisArrays.length; ++i) {
	      // Exact-match duplicates are skipped, so "a" searched twice is stored once.
	      if (hisArrays[i].equals(key))
	        return;
	    }
	    StringBuilder sb = new StringBuilder(save_Str);
	    // Appends in search order: "a,b," plus key "c" becomes "a,b,c,".
	    sb.append(key + ",");
	    sp.edit().putString("history", sb.toString()).commit();
	  }
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Removes every space, so "a b c" becomes "abc". It also warns once the text reaches
			// 30 characters, without cutting it.
			beforeStr = edtSearch.getText().toString().trim();
			beforeStr = beforeStr.replace(" ", "");
			edtSearch.setText(beforeStr);//将带有空格数据设置为空字符
			if (!StringUtil.isEmpty(edtSearch.getText().toString().trim())
					&& edtSearch.getText().toString().trim().length() >= 30) {
				WarnUtils.toast(SearchActivity.this, "搜索内容最多可以输入30字!");
			
			}
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		
	};
}
