/*
 * Shows plain city-name strings and reports a tap on a name to the MyCityCallback supplied at
 * construction, passing the name together with its position.
 */
package com.jalrelix.sanj.news.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.callback.MyCityCallback
import kotlinx.android.synthetic.main.row_city_list.view.*

class CityListAdapter(
    private val cityList: ArrayList<String>,
    private var cityCallback: MyCityCallback
) : RecyclerView.Adapter<CityListAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CityListAdapter.MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_city_list, parent, false)
        return CityListAdapter.MyViewHolder(view)
    }


    override fun onBindViewHolder(holder: CityListAdapter.MyViewHolder, position: Int) {
        holder.itemView.apply {
            tv_cityName.text = cityList[position]
            // Only the name's text view listens for taps, not the row view itself.
            tv_cityName.setOnClickListener {
                // The argument order is name first, then position, which is the reverse of the
                // category callback.
                cityCallback.getCity(cityList[position], position)
            }

        }
    }

    override fun getItemCount(): Int {
        return cityList.size
    }
}
