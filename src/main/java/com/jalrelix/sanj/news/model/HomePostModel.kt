/*
 * Holds a post's title, date, time and an optional integer image.
 */
package com.jalrelix.sanj.news.model

class HomePostModel {
    var newsTitle:String = ""  //title
    var newsDate:String = ""   // date
    var newsTime:String = ""
    var newsimage:Int? = null
}
