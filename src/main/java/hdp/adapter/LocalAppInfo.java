/*
 * Plain holder for a package name and its version name, filled by MyApp.getAppInfo and searched by
 * AppUtils.IsInstall.
 */
package hdp.adapter;

/**
 * 本机已安装的应用。
 */
public class LocalAppInfo {
	public String packageName;
	public String versionName;
}
