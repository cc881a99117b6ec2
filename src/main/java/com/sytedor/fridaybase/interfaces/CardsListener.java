/*
 * Callback for a newly generated list of cards, passed with two boolean flags that describe it.
 */
package com.sytedor.fridaybase.interfaces;

import com.sytedor.fridaybase.cards.BaseCard;

import java.util.List;

public interface CardsListener {
    public void onCardsGenerated(List<BaseCard> cards,boolean fromCache, boolean blackListChanged);
}
