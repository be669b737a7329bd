/*
 * Serializable record of one image's id, thumbnail path, full path and selected flag.
 */
package com.selnorex.ui.widget.photo;

import java.io.Serializable;

/**
 * 传递图片实体类
 */
public class ImageItem implements Serializable{  

	public String imageId;  
  
    public String thumbnailPath;  
      
    public String imagePath;  
      
    public boolean isSelected = false;  
}
