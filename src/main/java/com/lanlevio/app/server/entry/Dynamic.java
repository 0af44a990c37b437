/*
 * A Serializable SelectInfo whose getImageUrl splits the inherited getImage() string on "#", the
 * same way its parent does.
 */
package com.lanlevio.app.server.entry;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Dynamic extends SelectInfo implements Serializable {

    @Override
    public List<String> getImageUrl() {
        List<String> images=null;
        if (!TextUtils.isEmpty(getImage())){

            if (getImage().contains("#")){
                // Arrays.asList returns a fixed-size list, so adding to a multi-image result
                // throws.
                images=Arrays.asList(getImage().split("#"));
            }else{
                images=new ArrayList<>();
                images.add(getImage());
            }
        }

        return images;
    }
}
