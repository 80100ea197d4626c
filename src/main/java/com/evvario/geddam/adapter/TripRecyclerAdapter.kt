/*
 * Shows a list of trips in a RecyclerView. Each row is inflated from trip_list_item into a
 * MyViewHolder, then filled from the trip at its position. The trip's status decides the label and
 * its color. Tapping a row opens TripDetailsActivity with that trip's name, phone, seats, time and
 * street as string extras.
 */
package com.evvario.geddam.adapter

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evvario.geddam.R
import com.evvario.geddam.data.remote.NewTripResponse
import com.evvario.geddam.extensions.setTextColor
import com.evvario.geddam.ui.TripDetailsActivity

class TripRecyclerAdapter (val context: Context, val tripList:ArrayList<NewTripResponse>) : RecyclerView.Adapter<MyViewHolder>() {


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(context)
            .inflate(R.layout.trip_list_item,parent,false)

        return MyViewHolder(itemView)
    }

    override fun getItemCount(): Int  {
        return tripList.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {

        //Load Views from the trip list
        holder.providerName.text = tripList[position].name
        holder.tripDate.text = tripList[position].time
        holder.providerTime.text = tripList[position].created_at

        // Status 0 gets a green label and 1 a red one; other values set neither text nor color in
        // this call.
        if (tripList[position].status == 0) {
            holder.orderStatus.text ="الرحلة متوفرة"
            setTextColor(holder.orderStatus, Color.GREEN)
        } else if(tripList[position].status == 1) {
            holder.orderStatus.text = "العربية إتملت"
            setTextColor(holder.orderStatus, Color.RED)
        }

        holder.rootView.setOnClickListener {
            //open Trip Details intent
            val intent = Intent(context.applicationContext, TripDetailsActivity::class.java)
            intent.putExtra("name", tripList[position].name)
            intent.putExtra("phone", tripList[position].phone)
            intent.putExtra("seats", tripList[position].seats)
            intent.putExtra("time", tripList[position].time)
            intent.putExtra("street", tripList[position].street)
            // The new-task flag lets startActivity work when the given context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }



}
