/*
 * Function object that returns a new MainRecommendFragment on every call.
 */
package miderex.app.ui.fragment

internal object MainRecommendFragmentFactory : () -> MainRecommendFragment {

    override fun invoke(): MainRecommendFragment = MainRecommendFragment()
}
