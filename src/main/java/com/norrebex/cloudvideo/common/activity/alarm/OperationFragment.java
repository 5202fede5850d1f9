package com.norrebex.cloudvideo.common.activity.alarm;

/**
 * Page for the handled-alarm tab: the same list as the unhandled tab, of the alarms already read.
 */
public class OperationFragment extends UnOperationFragment {
    @Override
    protected boolean listsHandled() {
        return true;
    }
}
