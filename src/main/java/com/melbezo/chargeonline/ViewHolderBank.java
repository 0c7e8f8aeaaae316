/*
 * Groups two public ImageView references, imgView and imgCk, so a caller can keep them together.
 */
package com.melbezo.chargeonline;

import android.widget.ImageView;

public class ViewHolderBank
{  
   public ImageView imgView; 
   public ImageView imgCk; 
}
