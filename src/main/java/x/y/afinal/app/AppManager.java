/*
 * Keeps one shared stack of open Activities, created on first use. finishActivity removes an
 * activity and calls finish unless it is already finishing. The bulk methods loop over a copy, so
 * removing entries inside the loop does not disturb the iteration.
 */
package x.y.afinal.app;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Stack;

/**
 * Activity栈管理：每个BaseActivity创建时入栈，销毁时出栈
 */
public class AppManager {

	private static AppManager instance;
	private Stack<Activity> activityStack = new Stack<Activity>();

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 当前的Activity（最后入栈的），栈空时为null
	 */
	public Activity currentActivity() {
		// lastElement is the most recently added activity, which is the top of the stack.
		return activityStack.isEmpty() ? null : activityStack.lastElement();
	}

	/**
	 * 结束当前的Activity
	 */
	public void finishActivity() {
		// With an empty stack this passes null, and finishActivity(null) then throws
		// NullPointerException at isFinishing.
		finishActivity(currentActivity());
	}

	public void finishActivity(Activity activity) {
		activityStack.remove(activity);
		if (!activity.isFinishing()) {
			activity.finish();
		}
	}

	/**
	 * 结束指定类名的所有Activity
	 */
	public void finishActivity(Class<?> cls) {
		// Matches the exact class only, so subclasses of cls are left open.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			if (activity.getClass().equals(cls)) {
				finishActivity(activity);
			}
		}
	}

	public void finishAllActivity() {
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			finishActivity(activity);
		}
	}

	/**
	 * 退出应用：结束所有Activity（应用只以isBackground为true调用，进程留在后台）
	 */
	public void AppExit(Context context, boolean isBackground) {
		finishAllActivity();
	}
}
