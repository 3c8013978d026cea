-- Stand-in for the app's missing "gameplay" script (not the original): one table per open puzzle screen, holding the
-- shared state and the puzzle id; it answers GameplayActivity's calls and queues the screen's effects.
local M = {}

function M.new(state, id)
  state.gameplay = state.gameplay or {opened = {}}
  return {state = state, id = id, queue = {}}
end

local function queue(g, effect)
  table.insert(g.queue, effect)
  engine.changed()
end

M["dequeue-pending-effect"] = function(g)
  return table.remove(g.queue, 1)
end

M.title = function(g)
  return "Puzzle " .. g.id
end

-- shown the first time a puzzle is opened
M["initial-clue-list-message"] = function(g)
  if g.state.gameplay.opened[g.id] then return nil end
  g.state.gameplay.opened[g.id] = true
  return "Tap a cell once for a cross (no), twice for a circle (yes). Tap a clue to tick it off."
end

M["on-show"] = function(g)
  g.state.gameplay["last-puzzle-id"] = g.id
end

M["show-story"] = function(g)
  queue(g, {kind = "show-story", ["puzzle-id"] = g.id})
end

M["guide-title-bar-button"] = function(g)
  return {title = "Guide", effects = {{kind = "show-info-dialog", title = "How to play",
    message = "Each item goes with exactly one item of every other category. A circle says two items go together, "
      .. "a cross says they do not. A circle crosses out the rest of its row and column in that block.",
    ["dismiss-button-title"] = "OK"}}}
end

M["no-board-hint-dialog"] = function(g)
  return {title = "Start with the clues", message = "The board has no marks yet. Read the clues: each one rules "
      .. "pairs in or out. Mark what a clue tells you, then ask again.",
    ["confirm-button-title"] = "Show clues", ["cancel-button-title"] = "Cancel"}
end

return M
