-- Stand-in for the app's missing "scaffold-lp" script (not the original): it keeps each puzzle's saved game as a
-- record in the shared state table, state.puzzles[id] (the records the atrium script reads too), and the title-bar
-- items listed for every screen in state["title-bar-items"] ({title, function} each).
local M = {}

local function puzzles(state)
  state.puzzles = state.puzzles or {}
  return state.puzzles
end

-- update-puzzle(state, id, key1, value1, key2, value2, ...): a nil value clears that key
M["update-puzzle"] = function(state, id, ...)
  local record = puzzles(state)[id] or {}
  for i = 1, select("#", ...), 2 do
    local key, value = select(i, ...)
    record[key] = value
  end
  puzzles(state)[id] = record
end

M["delete-puzzle-state"] = function(state, id)
  puzzles(state)[id] = nil
end

M["puzzle-state"] = function(state, id)
  return puzzles(state)[id]
end

M["title-bar-items"] = function(state)
  return state["title-bar-items"] or {}
end

return M
