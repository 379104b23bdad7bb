package jp.co.valmera.appkit.adapters

import android.view.View

import androidx.recyclerview.widget.RecyclerView

/**
 * アプリキット用のViewHolder
 */
class AppkitViewHolder(view: View) : RecyclerView.ViewHolder(view)
