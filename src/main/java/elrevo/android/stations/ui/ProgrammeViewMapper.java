/*
 * Shared stateless transform that casts its argument to a View and returns
 * ProgrammeActivity.createProgrammeView for it; a non-View argument throws ClassCastException.
 */
package elrevo.android.stations.ui;

import android.view.View;

import elrevo.functional.Transform;

final class ProgrammeViewMapper implements Transform {
    private static final ProgrammeViewMapper INSTANCE = new ProgrammeViewMapper();

    private ProgrammeViewMapper() {
    }

    public static Transform getInstance() {
        return INSTANCE;
    }

    @Override
    public Object transform(Object arg) {
        return ProgrammeActivity.createProgrammeView((View) arg);
    }
}
