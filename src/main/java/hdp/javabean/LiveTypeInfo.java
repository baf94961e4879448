/*
 * Category pair: the identifier tid and the display name tname.
 */
package hdp.javabean;

public class LiveTypeInfo {
	public String tid;
	public String tname;
}
