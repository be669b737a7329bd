/*
 * Groups a list of image items under a bucket name with a count.
 */
package com.selnorex.ui.widget.photo;

import java.util.List;

public class ImageBucket{  
  
    public int count = 0;  
      
    public String bucketName;  
      
    public List<ImageItem> imageList;  
  
}
