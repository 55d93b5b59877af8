package cn.belvotra.widget.dialog;

/**
 * 消息dialog
 * */
public class MsgDialog {
}
