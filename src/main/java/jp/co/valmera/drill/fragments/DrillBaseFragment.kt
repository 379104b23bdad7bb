package jp.co.valmera.drill.fragments

import androidx.fragment.app.Fragment

/**
 * The default refresh does nothing, so subclasses without a list need not override it.
 */
abstract class DrillBaseFragment : Fragment() {
    /**
     * Fragment の表示を更新するためのフック。
     * サブクラスでオーバーライドして RecyclerView のリフレッシュ等を行う。
     */
    open fun refresh() {}
}
