/*
 * Plain data: a change of countDelta to one named counter of one player.
 */
package unnamed;

public final class CounterUpdate {
    public int playerId;

    public String playerCounterMasterName;

    public int countDelta;
}
