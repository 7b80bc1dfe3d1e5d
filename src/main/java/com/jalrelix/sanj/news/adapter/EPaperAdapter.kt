/*
 * Renders one row per e-paper edition with its region name and a Glide-loaded cover picture, and a
 * tap hands the edition's pdfUrl to the system as a view intent. Nothing is downloaded or shown
 * inside this app; the row only parses the stored URL and starts an outside viewer.
 */
package com.jalrelix.sanj.news.adapter

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.jalrelix.sanj.news.R
import com.jalrelix.sanj.news.model.ePaper.EPaperDataItem
import kotlinx.android.synthetic.main.row_epaper.view.*

class EPaperAdapter(
    private var context: Context,
    private var ePaperPostListArrayList: ArrayList<EPaperDataItem>?
) : RecyclerView.Adapter<EPaperAdapter.MyViewHolder>() {

    class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.row_epaper, parent, false)
        return MyViewHolder(view)
    }

    override fun getItemCount(): Int {
        return ePaperPostListArrayList!!.size
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        holder.itemView.apply {
            // toString turns a missing region name into the literal text "null" rather than an
            // empty label.
            tv_cityname.text = ePaperPostListArrayList?.get(position)?.regionName.toString()
            // A null imageUrl leaves the picture empty.
            Glide.with(this@EPaperAdapter.context).load(ePaperPostListArrayList?.get(position)?.imageUrl)
                .into(iv_epaperImage)

            ll_epaper.setOnClickListener {


                val uri = Uri.parse(ePaperPostListArrayList?.get(position)?.pdfUrl)

                // ACTION_VIEW lets the system pick any installed app that handles this URI.
                val intent = Intent(Intent.ACTION_VIEW, uri)


                // If no app can handle the URI, startActivity throws ActivityNotFoundException,
                // which nothing here catches.
                this@EPaperAdapter.context.startActivity(intent)


            }
        }
    }
}
