/*
 * A privilege's name and icon, held as plain public fields with no logic.
 */
package noble;

/**
 * 贵族特权。
 */
public class NoblePrivilege {

    public String name;
    public String icon;
}
