/*
 * Noble config holder: level data and light lists keyed by level, plus the privileges.
 */
package noble;

import java.util.List;
import java.util.Map;

import qsbk.app.core.model.NobleData;

/**
 * 贵族配置：各等级的数据、可点亮的等级与特权。
 */
public class NobleConfig {

    public Map<Long, NobleData> nobleDataMap;
    public Map<Long, List<Long>> lightMap;
    public List<NoblePrivilege> privileges;
}
