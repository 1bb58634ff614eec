package com.elvifen.eduapp.activity;

/**
 * 选修课详情。Elective2Activity 按单位在它和 ElectiveInfoActivity1 之间选择，ElectiveItemAdapter 也打开它；
 * 两者收同样的 extras（el_id, stuid, teacher_photo, class_stu_ct_limit, i1, i2, course_name），
 * 所以这里就是 ElectiveInfoActivity1 的界面与逻辑。
 */
public class ElectiveInfoActivity extends ElectiveInfoActivity1 {
}
