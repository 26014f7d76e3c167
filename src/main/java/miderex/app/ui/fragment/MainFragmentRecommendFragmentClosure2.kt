package miderex.app.ui.fragment

internal object MainFragmentRecommendFragmentClosure2 : () -> MainRecommendFragment {

    override fun invoke(): MainRecommendFragment = MainRecommendFragment()
}
