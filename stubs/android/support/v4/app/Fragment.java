// Stand-in for the support library's Fragment, which no registry here serves. Glide 3.7.0 names
// it; the app holds no support fragments, so it stays empty.
package android.support.v4.app;

public class Fragment {
}
