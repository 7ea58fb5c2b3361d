/*
 * Declares a single no-argument void callback named Refresh for implementers.
 */
package cn.hzw.graffiti.myinterface;

public interface RefreshUndoListener {
    public void Refresh();
}
