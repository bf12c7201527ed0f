// Stand-in for FABProgressCircle's listener (the one served version of that library lacks
// setReusable, which the app calls).
package com.github.jorgecastilloprz.listeners;

public interface FABProgressListener {

    void onFABProgressAnimationEnd();
}
