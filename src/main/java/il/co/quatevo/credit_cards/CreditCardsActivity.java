/*
 * Shows the card transactions log screen: it sets the layout, title and drawer, then places
 * CreditLogFragment in its container.
 */
package il.co.quatevo.credit_cards;

import android.os.Bundle;

import il.co.quatevo.BaseActivity;
import il.co.quatevo.R;
import il.co.quatevo.db.Constants;

/**
 * The credit card transactions log: hosts CreditLogFragment under the drawer.
 */
public class CreditCardsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.credit_cards_activity);
        setTitle(R.string.navigation_DRAWER_ITEM_NAME_Credit_cards);
        Constants.initializeDrawer(this);

        // Only on a first start: after recreation the fragment manager restores the fragment
        // itself, and replacing it again would drop its state.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.credit_cards_fragment_container, CreditLogFragment.newInstance())
                    .commit();
        }
    }
}
