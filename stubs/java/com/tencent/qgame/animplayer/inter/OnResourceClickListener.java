// Stand-in for the alpha-video player's click on a mixed-in resource (see AnimView).
package com.tencent.qgame.animplayer.inter;

import com.tencent.qgame.animplayer.mix.Resource;

public interface OnResourceClickListener {
    void onClick(Resource resource);
}
