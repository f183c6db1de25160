// Stand-in for the support library's ActionMode: the type only (the app only stores one).
package android.support.v7.view;

public abstract class ActionMode {
}
