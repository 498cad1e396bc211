package badge;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

import me.leolin.shortcutbadger.ShortcutBadgeException;

/**
 * Let any Application be able to support Badge in other launcher
 *
 */
public interface LauncherBadger {
	/**
	 * Support launchers which this badger support
	 */
	List<String> getSupportLaunchers();
	
	/**
	 * The way to set badger
	 * @param context
	 * @param componentName
	 * @param badgeCount
	 * @throws ShortcutBadgeException
	 */
	void executeBadge(Context context, ComponentName componentName,
			int badgeCount) throws ShortcutBadgeException;
}
