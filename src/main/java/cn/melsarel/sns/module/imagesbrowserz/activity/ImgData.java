/*
 * Carries one image's path and geometry across an intent as a Parcelable; ImagesBrowserActivity
 * reads cropW, cropH, top and lef to place its backWhite view.
 */
package cn.melsarel.sns.module.imagesbrowserz.activity;

import android.os.Parcel;
import android.os.Parcelable;

public class ImgData implements Parcelable {
    public int bitW,bitH;
    /**
     * Screen coordinates: the browser uses lef as the left margin and takes the status bar height
     * off top.
     */
    public int top,lef;
    public int cropW,cropH;
    public int targetLeft,targetTop,targetW,targetH;
    public String imgPath;
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        // This order must match createFromParcel exactly: the path string, then the ten ints in
        // this sequence; any mismatch shifts every later value.
        out.writeString(imgPath);
        out.writeInt(bitW);
        out.writeInt(bitH);
        out.writeInt(top);
        out.writeInt(lef);
        out.writeInt(cropW);
        out.writeInt(cropH);
        out.writeInt(targetLeft);
        out.writeInt(targetTop);
        out.writeInt(targetW);
        out.writeInt(targetH);
    }
    
    /**
     * Rebuilds an instance through the no-argument constructor, reading the fields in the order
     * they were written.
     */
    public static final Parcelable.Creator<ImgData> CREATOR = new Parcelable.Creator<ImgData>() {  
        public ImgData createFromParcel(Parcel in) {  
            ImgData msg = new ImgData();  
            msg.imgPath = in.readString();
            msg.bitW = in.readInt();
            msg.bitH = in.readInt();
            msg.top = in.readInt();
            msg.lef = in.readInt();
            msg.cropW = in.readInt();
            msg.cropH = in.readInt();
            msg.targetLeft = in.readInt();
            msg.targetTop = in.readInt();
            msg.targetW = in.readInt();
            msg.targetH = in.readInt();
            return msg;  
        }  
 
       @Override
       public ImgData[] newArray(int size) {
           return new ImgData[size];
       }  
   }; 

}
