// Stand-in for the JPush client SDK: TagAliasCallback, the result of JPushInterface.setAliasAndTags.
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	/** responseCode 0 means success. */
	void gotResult(int responseCode, String alias, Set<String> tags);
}
