package crm.app.contract;

import android.content.Context;
import android.content.Intent;

import app.execute.ExecuteTaskFragment;

/**
 * Pages of the execute actions of message cards.
 */
public final class ContractPages {

    private ContractPages() {
    }

    /** Carrying out a to-do ("128901"): the same page BaseMessageFragment opens (ExecuteTaskFragment). */
    public static final class ExecuteContract {

        private ExecuteContract() {
        }

        public static Intent newIntent(Context context, String msgId, String groupNumber) {
            return ExecuteTaskFragment.createIntent(context, msgId, groupNumber);
        }
    }
}
