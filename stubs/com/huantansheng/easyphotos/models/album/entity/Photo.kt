// Stand-in for the album picker's photo entry, com.huantansheng.easyphotos (not served by any
// registry): the path of one picked image file.
package com.huantansheng.easyphotos.models.album.entity

class Photo(val path: String)
