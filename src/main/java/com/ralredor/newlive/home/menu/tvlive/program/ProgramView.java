/*
 * Display side of the program guide that ProgramPresenter drives: the program list and entry to
 * select, the day strip, appointment state codes, recommendations, and the prev/next control
 * states.
 */
package com.ralredor.newlive.home.menu.tvlive.program;

import com.ralredor.tvcore.app.RecommendItem;
import com.ralredor.tvcore.epg.ProgramContent;

import java.util.List;

public interface ProgramView {

    void showPrograms(int selectIndex, List<ProgramContent> programs);

    void updateAppointState(int state, ProgramContent... programs);    // 节目预约

    void showRecommend(RecommendItem recommend);

    void setDayKey(String day);                                        // 日期

    void showDays(List<ProgramDateItem> days, int index);              // 显示日期

    /**
     * onDaySelected treats a negative result as not found.
     */
    int findDayIndex(String dayKey);                                   // 查找日期位置

    void setPrevEnabled(boolean prevEnabled);

    void setNextEnabled(boolean nextEnabled);
}
