// Stand-in for androidx.viewbinding (no registry here serves it): the lookup the app's databinding
// classes call.
package androidx.viewbinding;

import android.view.View;
import android.view.ViewGroup;

public final class ViewBindings {
    private ViewBindings() {}

    /** The first view under rootView (itself included) with this id, or null. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T findChildViewById(View rootView, int id) {
        // Matches rootView itself too, unlike androidx, which searches only its children.
        if (rootView.getId() == id) return (T) rootView;
        if (!(rootView instanceof ViewGroup)) return null;
        ViewGroup group = (ViewGroup) rootView;
        for (int i = 0; i < group.getChildCount(); i++) {
            T found = findChildViewById(group.getChildAt(i), id);
            if (found != null) return found;
        }
        return null;
    }
}
