/*
 * Album record holding an id, name, count and media list, compared by id alone.
 */
package com.rentaren.xinwen.libs.album;

import java.util.ArrayList;
import java.util.List;

public class AlbumInfo implements Cloneable{

	public int count = 0;
	public String id;
	public String albumName;
	public List<LocalMediaInfo> mediaList = new ArrayList<LocalMediaInfo>();

	/**
	 * Albums with the same id are equal whatever their names or media; id must be non-null, and
	 * hashCode also uses it so hashed collections agree with equals.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)return true;
		if(o==null || getClass()!=o.getClass()) return false;
		AlbumInfo other=(AlbumInfo)o;
		return this.id.equals(other.id);
	}

	@Override
	public String toString() {
		return "AlbumInfo{" +
				"count=" + count +
				", id='" + id + '\'' +
				", albumName='" + albumName + '\'' +
				", mediaList=" + mediaList +
				'}';
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	/**
	 * Object.clone is shallow, so the clone shares its mediaList instance with the original.
	 */
	@Override
	protected AlbumInfo clone() {
		AlbumInfo cloneObj=null;
		try {
			cloneObj= (AlbumInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return cloneObj;
	}
}
