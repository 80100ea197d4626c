/*
 * Holds the four text views of one trip_list_item row, found once by id when the holder is made,
 * so TripRecyclerAdapter fills them on each bind without searching again.
 */
package com.evvario.geddam.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evvario.geddam.R

class MyViewHolder(val rootView: View) : RecyclerView.ViewHolder(rootView){
    var providerName : TextView = rootView.findViewById(R.id.providerNameTextView)
    var tripDate : TextView = rootView.findViewById(R.id.dateTitleTextView)
    val providerTime : TextView = rootView.findViewById(R.id.itemProviderTimeTextView)
    val orderStatus: TextView = rootView.findViewById(R.id.itemProviderOrderStatusTextView)


}
