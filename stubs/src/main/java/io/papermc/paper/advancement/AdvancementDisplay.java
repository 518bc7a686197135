// Stand-in for the Paper server API: how an advancement is shown.
package io.papermc.paper.advancement;

import net.kyori.adventure.text.Component;

public interface AdvancementDisplay {
    Frame frame();

    Component title();

    enum Frame { TASK, GOAL, CHALLENGE }
}
