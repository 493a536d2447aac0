import javax.microedition.lcdui.Graphics;

public final class Menu {
    private static int[] defaults = new int[]{4, 0};

    /**
     * Phase 0 builds the menu state, phase 3 saves the selection, phase 2 paints. Other phases
     * return menu unchanged.
     */
    public static Object[] dispatch(int menuId, int phase, Object[] args, Object[] menu) {
        switch (phase) {
            case 0: {
                // State holds 6 slots: two copied from args, 3 and 4 for texts, 5 for args[2].
                // args needs at least 3 entries. args[1] must be an int[] of at least 4, holding a
                // kind at [2] and a preselected option id at [3].
                int stateSize = 2 + defaults[0];
                Object[] inbox = args;
                Object[] state = new Object[stateSize];
                System.arraycopy(inbox, 0, state, 0, 2);
                inbox = state;
                inbox[5] = args[2];
                int[] options = (int[])inbox[1];
                int kind = options[2];
                String[] optionTexts = null;
                String[] titleTexts = null;
                // Menu text is built only for negative kinds, so other kinds pass null options.
                if (kind < 0) {
                    optionTexts = (String[])GameController.buildMenuText(0, 0, inbox);
                    titleTexts = (String[])GameController.buildMenuText(0, 1, inbox);
                }
                inbox[3] = optionTexts;
                inbox[4] = titleTexts;
                // Kinds not listed fall back to screen state 1.
                switch (kind) {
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
                MenuScreen.setOptions(optionTexts, options[1]);
                if (titleTexts != null) {
                    MenuScreen.setTitle(titleTexts[0], titleTexts[1]);
                }
                int k = 0;
                // If the id is not found, k ends equal to the option count and is passed on as is.
                while (k < MenuScreen.optionIds.length) {
                    if (options[3] == MenuScreen.optionIds[k]) break;
                    ++k;
                }
                MenuScreen.select(k);
                menu = inbox;
                break;
            }
            case 3: {
                int currentId = MenuScreen.optionIds[MenuScreen.selected];
                ((int[])menu[1])[3] = currentId;
                break;
            }
            case 2: {
                MenuScreen.paint((Graphics)args[0]);
            }
        }
        return menu;
    }
}
