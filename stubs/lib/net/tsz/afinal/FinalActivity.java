/*
 * Stand-in for the afinal library: an Activity that, after each setContentView, sets the fields
 * annotated with @ViewInject to their views and wires their click methods.
 * Holds only the members the app calls.
 */
package net.tsz.afinal;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import net.tsz.afinal.annotation.view.ViewInject;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/** Activity with view injection at setContentView. */
public class FinalActivity extends Activity {

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		injectViews();
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injectViews();
	}

	@Override
	public void setContentView(View view, LayoutParams params) {
		super.setContentView(view, params);
		injectViews();
	}

	/** Sets every @ViewInject field of this class and its superclasses up to FinalActivity. */
	private void injectViews() {
		for (Class<?> c = getClass(); c != null && c != FinalActivity.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				ViewInject inject = field.getAnnotation(ViewInject.class);
				if (inject == null) {
					continue;
				}
				View view = findViewById(inject.id());
				try {
					field.setAccessible(true);
					field.set(this, view);
				} catch (IllegalAccessException e) {
					throw new RuntimeException("Cannot set field " + field.getName(), e);
				}
				if (view != null && inject.click().length() > 0) {
					view.setOnClickListener(new MethodClick(inject.click()));
				}
			}
		}
	}

	/** Calls the activity's public method of the given name taking (View). */
	private class MethodClick implements View.OnClickListener {
		private final String name;

		MethodClick(String name) {
			this.name = name;
		}

		@Override
		public void onClick(View v) {
			try {
				Method method = FinalActivity.this.getClass().getMethod(name, View.class);
				method.setAccessible(true);
				method.invoke(FinalActivity.this, v);
			} catch (InvocationTargetException e) {
				Throwable cause = e.getCause();
				if (cause instanceof RuntimeException) {
					throw (RuntimeException) cause;
				}
				throw new RuntimeException(cause);
			} catch (NoSuchMethodException | IllegalAccessException e) {
				throw new RuntimeException("No click method " + name + "(View)", e);
			}
		}
	}
}
