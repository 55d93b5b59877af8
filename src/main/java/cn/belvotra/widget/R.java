package cn.belvotra.widget;

public final class R {
    public static final class anim {
        public static final int dialog_in_b2t=0x7f040005;
        public static final int dialog_out_t2b=0x7f040006;
    }
    public static final class attr {
        public static final int cv_showWeekNumber=0x7f01000a;
        public static final int cv_firstDayOfWeek=0x7f010009;
        public static final int cv_minDate=0x7f01000b;
        public static final int cv_maxDate=0x7f01000c;
        public static final int cv_shownWeekCount=0x7f01000d;
        public static final int cv_selectedWeekBackgroundColor=0x7f01000e;
        public static final int cv_focusedMonthDateColor=0x7f01000f;
        public static final int cv_unfocusedMonthDateColor=0x7f010010;
        public static final int cv_weekNumberColor=0x7f010011;
        public static final int cv_weekSeparatorLineColor=0x7f010012;
        public static final int cv_selectedDateVerticalBar=0x7f010013;
        public static final int cv_weekDayTextAppearance=0x7f010014;
        public static final int cv_dateTextAppearance=0x7f010015;
        public static final int cv_dividerHorizontal=0x7f010016;
        public static final int dp_startYear=0x7f010001;
        public static final int dp_endYear=0x7f010002;
        public static final int dp_spinnersShown=0x7f010003;
        public static final int dp_calendarViewShown=0x7f010004;
        public static final int dp_minDate=0x7f010005;
        public static final int dp_maxDate=0x7f010006;
        public static final int dp_internalLayout=0x7f010007;
        /**  Attribute that specifies the style of the calendar view.
          */
        public static final int calendarViewStyle=0x7f010008;
        /**  Attribute that specifies the style of the date picker.
          */
        public static final int datePickerStyle=0x7f010000;
        /**  Attribute that specifies the style of the number picker.
          */
        public static final int numberPickerStyle=0x7f010017;
        public static final int solidColor=0x7f010018;
        public static final int selectionItemMiddleBg=0x7f010019;
        public static final int selectionDivider=0x7f01001a;
        public static final int selectionDividerHeight=0x7f01001b;
        public static final int selectionDividersDistance=0x7f01001c;
        public static final int internalMinHeight=0x7f01001d;
        public static final int internalMaxHeight=0x7f01001e;
        public static final int internalMinWidth=0x7f01001f;
        public static final int internalMaxWidth=0x7f010020;
        public static final int internalLayout=0x7f010021;
        public static final int virtualButtonPressedDrawable=0x7f010022;
    }
    public static final class color {
        public static final int transparent=0x7f070000;
        public static final int picker_selection_divider_middle=0x7f070002;
        public static final int picker_selection_item_middle_bg=0x7f070003;
        public static final int picker_date_number=0x7f070004;
        public static final int dialog_bg=0x7f070005;
        public static final int picker_date_left1=0x7f070007;
        public static final int picker_date_left2=0x7f070006;
        public static final int picker_selection_divider=0x7f070001;
        
    }
    public static final class drawable {
        public static final int day_picker_week_view_dayline_holo=0x7f02005a;
        public static final int item_background_holo_dark=0x7f02017a;
        public static final int item_background_holo_light=0x7f02017b;
        public static final int list_divider_holo_dark=0x7f020183;
        public static final int list_divider_holo_light=0x7f020184;
        public static final int list_focused_holo=0x7f020185;
        public static final int list_longpressed_holo=0x7f020187;
        public static final int list_pressed_holo_dark=0x7f020188;
        public static final int list_pressed_holo_light=0x7f020189;
        public static final int list_selector_background_transition_holo_dark=0x7f02018a;
        public static final int list_selector_background_transition_holo_light=0x7f02018b;
        public static final int list_selector_disabled_holo_dark=0x7f02018c;
        public static final int list_selector_disabled_holo_light=0x7f02018d;
        public static final int selector_button_left=0x7f020223;
        public static final int selector_button_right=0x7f020224;
        public static final int shape_button_circular=0x7f02023e;
        public static final int shape_button_circular_left=0x7f02023f;
        public static final int shape_button_circular_right=0x7f020240;
        public static final int shape_dialog_bg=0x7f020246;
    }
    public static final class id {
        public static final int cv_month_name=0x7f080187;
        public static final int cv_day_names=0x7f080188;
        public static final int cv_divider=0x7f080189;
        public static final int btn_datetime_cancel=0x7f0801a9;
        public static final int btn_datetime_sure=0x7f0801aa;
        public static final int datePicker=0x7f0801a8;
        public static final int tvTitle=0x7f0801a6;
        public static final int tvIntro=0x7f0801a7;
        public static final int pickers=0x7f0801ab;
        public static final int month=0x7f0801ad;
        public static final int year=0x7f0801ac;
        public static final int day=0x7f0801ae;
        public static final int calendar_view=0x7f0801af;
        public static final int np__decrement=0x7f080001;
        public static final int np__increment=0x7f080000;
        public static final int np__numberpicker_input=0x7f0802d3;
    }
    public static final class layout {
        public static final int number_picker_with_selector_wheel=0x7f030088;
        public static final int calendar_view=0x7f030044;
        public static final int date_and_time_main_layout=0x7f03004c;
        public static final int date_and_time_picker_layout=0x7f03004d;
        public static final int date_main_layout=0x7f03004e;
        public static final int date_picker_layout=0x7f03004f;
    }
    public static final class string {
        public static final int cancel=0x7f090000;
        public static final int date_picker_dialog_title=0x7f090001;
        public static final int date_time_set=0x7f090002;
        public static final int date_time_done=0x7f090003;
        public static final int date_picker_increment_month_button=0x7f090004;
        public static final int date_picker_decrement_month_button=0x7f090005;
        public static final int date_picker_increment_day_button=0x7f090006;
        public static final int date_picker_decrement_day_button=0x7f090007;
        public static final int date_picker_increment_year_button=0x7f090008;
        public static final int date_picker_decrement_year_button=0x7f090009;
    }
    public static final class style {
        public static final int dialog_full_width=0x7f0a0000;
        public static final int SampleTheme=0x7f0a0001;
        public static final int SampleTheme_Light=0x7f0a0002;
        public static final int Widget_DatePicker=0x7f0a0003;
        public static final int Widget_Holo_DatePicker=0x7f0a0004;
        public static final int Widget_Holo_Light_DatePicker=0x7f0a0005;
        public static final int Widget=0x7f0a0006;
        public static final int Widget_CalendarView=0x7f0a0007;
        public static final int Widget_Holo_CalendarView=0x7f0a0008;
        public static final int Widget_Holo_Light_CalendarView=0x7f0a0009;
        public static final int TextAppearance_Small_CalendarViewWeekDayView=0x7f0a000a;
        public static final int TextAppearance_Holo_CalendarViewWeekDayView=0x7f0a000b;
        public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView=0x7f0a000c;
        public static final int mystyle=0x7f0a000d;
        public static final int NPWidget=0x7f0a000e;
        public static final int NPWidget_NumberPicker=0x7f0a000f;
        public static final int NPWidget_Holo_NumberPicker=0x7f0a0010;
        public static final int NPWidget_Holo_Light_NumberPicker=0x7f0a0011;
        
    }
    public static final class styleable {
        /**  DatePicker specific attributes.
           */
        public static final int[] DatePicker = {
            0x7f010001, 0x7f010002, 0x7f010003, 0x7f010004,
            0x7f010005, 0x7f010006, 0x7f010007
        };
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_startYear}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_startYear = 0;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_endYear}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_endYear = 1;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_spinnersShown}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_spinnersShown = 2;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_calendarViewShown}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_calendarViewShown = 3;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_minDate}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_minDate = 4;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_maxDate}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_maxDate = 5;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#dp_internalLayout}
          attribute's value can be found in the {@link #DatePicker} array.
          */
        public static final int DatePicker_dp_internalLayout = 6;
        /**  Attributes that are used with TextAppearance-styled TextView.
          @see #TextAppearanceCompatStyleable_android_textSize
          */
        public static final int[] TextAppearanceCompatStyleable = {
            0x01010095
        };
        /**  <p>This symbol is the offset where the {@link android.R.attr#textSize}
          attribute's value can be found in the {@link #TextAppearanceCompatStyleable} array.
          */
        public static final int TextAppearanceCompatStyleable_android_textSize = 0;
         /**  Attributes that configure the appearance of the StandardCalendarView.
          */
        public static final int[] StandardCalendarView = {
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010,
            0x7f010011, 0x7f010012, 0x7f010013, 0x7f010014,
            0x7f010015, 0x7f010016
        };
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_firstDayOfWeek}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_firstDayOfWeek = 0;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_showWeekNumber}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_showWeekNumber = 1;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_minDate}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_minDate = 2;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_maxDate}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_maxDate = 3;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_shownWeekCount}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_shownWeekCount = 4;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_selectedWeekBackgroundColor}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_selectedWeekBackgroundColor = 5;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_focusedMonthDateColor}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_focusedMonthDateColor = 6;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_unfocusedMonthDateColor}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_unfocusedMonthDateColor = 7;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_weekNumberColor}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_weekNumberColor = 8;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_weekSeparatorLineColor}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_weekSeparatorLineColor = 9;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_selectedDateVerticalBar}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_selectedDateVerticalBar = 10;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_weekDayTextAppearance}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_weekDayTextAppearance = 11;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_dateTextAppearance}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_dateTextAppearance = 12;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#cv_dividerHorizontal}
          attribute's value can be found in the {@link #StandardCalendarView} array.
          */
        public static final int StandardCalendarView_cv_dividerHorizontal = 13;
        /**  Attributes that configure the NumberPicker.
          */
        public static final int[] NumberPicker = {
            0x7f010018, 0x7f010019, 0x7f01001a, 0x7f01001b,
            0x7f01001c, 0x7f01001d, 0x7f01001e, 0x7f01001f,
            0x7f010020, 0x7f010021, 0x7f010022
        };
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#solidColor}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_solidColor = 0;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#selectionItemMiddleBg}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_selectionItemMiddleBg = 1;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#selectionDivider}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_selectionDivider = 2;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#selectionDividerHeight}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_selectionDividerHeight = 3;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#selectionDividersDistance}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_selectionDividersDistance = 4;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#internalMinHeight}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_internalMinHeight = 5;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#internalMaxHeight}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_internalMaxHeight = 6;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#internalMinWidth}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_internalMinWidth = 7;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#internalMaxWidth}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_internalMaxWidth = 8;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#internalLayout}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_internalLayout = 9;
        /**  <p>This symbol is the offset where the {@link cn.belvotra.widget.R.attr#virtualButtonPressedDrawable}
          attribute's value can be found in the {@link #NumberPicker} array.
          */
        public static final int NumberPicker_virtualButtonPressedDrawable = 10;
    };
}
