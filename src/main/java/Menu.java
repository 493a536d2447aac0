import javax.microedition.lcdui.Graphics;

public final class Menu {
    private static int[] defaults = new int[]{4, 0};

    /**
     * Phase 0 builds the menu state, phase 3 saves the selection, phase 2 paints. Other phases
     * return messages unchanged.
     */
    public static Object[] dispatch(int actorId, int phase, Object[] args, Object[] messages) {
        switch (phase) {
            case 0: {
                // State holds 6 slots: two copied from args, 3 and 4 for texts, 5 for args[2].
                // args needs at least 3 entries. args[1] must be an int[] of at least 4, holding a
                // level at [2] and a preselected option id at [3].
                int stateSize = 2 + defaults[0];
                Object[] inbox = args;
                Object[] state = new Object[stateSize];
                System.arraycopy(inbox, 0, state, 0, 2);
                inbox = state;
                inbox[5] = args[2];
                int[] options = (int[])inbox[1];
                int level = options[2];
                String[] strings0 = null;
                String[] strings1 = null;
                // Menu text is built only for negative levels, so other levels pass null options.
                if (level < 0) {
                    strings0 = (String[])GameController.buildMenuText(0, 0, inbox);
                    strings1 = (String[])GameController.buildMenuText(0, 1, inbox);
                }
                inbox[3] = strings0;
                inbox[4] = strings1;
                // Levels not listed fall back to screen state 1.
                switch (level) {
                    case -15: {
                        MenuScreen.init(7);
                        break;
                    }
                    case -13: {
                        MenuScreen.init(6);
                        break;
                    }
                    case -12: {
                        MenuScreen.init(5);
                        break;
                    }
                    case -10: {
                        MenuScreen.init(4);
                        break;
                    }
                    case -9: {
                        MenuScreen.init(3);
                        break;
                    }
                    case -6: {
                        MenuScreen.init(2);
                        break;
                    }
                    default: {
                        MenuScreen.init(1);
                    }
                }
                MenuScreen.setOptions(strings0, options[1]);
                if (strings1 != null) {
                    MenuScreen.setTitle(strings1[0], strings1[1]);
                }
                int k = 0;
                // If the id is not found, k ends equal to the option count and is passed on as is.
                while (k < MenuScreen.optionIds.length) {
                    if (options[3] == MenuScreen.optionIds[k]) break;
                    ++k;
                }
                MenuScreen.select(k);
                messages = inbox;
                break;
            }
            case 3: {
                int currentId = MenuScreen.optionIds[MenuScreen.selected];
                ((int[])messages[1])[3] = currentId;
                break;
            }
            case 2: {
                MenuScreen.paint((Graphics)args[0]);
            }
        }
        return messages;
    }
}
