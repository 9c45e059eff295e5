/*
 * Holds one glider course: its name, world, spawn point, fuel allowance and an ordered list of
 * checkpoints, where each checkpoint is a set of block locations. generate records the name, world
 * and spawn from the creating player and has to run first, because createCheckpoint and setSpawn
 * compare against the stored world. createCheckpoint flood-fills the connected checkpoint blocks
 * the player is looking at, stores them at a 1-based position and turns them to air.
 * removeCheckpoint deletes by the same 1-based position.
 */
package me.solnotro.glider;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.util.Vector;

public class Course {
    /**
     * The six face-adjacent unit offsets the flood fill steps through, so diagonal blocks are
     * never joined to a checkpoint.
     */
    public List<Vector> offsetLocs = new ArrayList<Vector>();
    public String name;
    public World world;
    public Location spawn;
    public double courseFuelLimit = GliderMain.fuelTimer;
    /**
     * Index i holds checkpoint i+1, and each inner list holds the block locations of that
     * checkpoint.
     */
    public List<List<Location>> checkpoints = new ArrayList<List<Location>>();
    public Course(){
        offsetLocs.add(new Vector(1, 0, 0));
        offsetLocs.add(new Vector(-1, 0, 0));
        offsetLocs.add(new Vector(0, 1, 0));
        offsetLocs.add(new Vector(0, -1, 0));
        offsetLocs.add(new Vector(0, 0, 1));
        offsetLocs.add(new Vector(0, 0, -1));

    }
    public void generate(Player player,String n){
        name = n;
        world = player.getWorld();
        spawn = player.getLocation();
    }
    /**
     * position is 1-based and may be one past the end: with 3 checkpoints, 4 appends a new one and
     * 2 replaces the second, while 0 or 5 is refused.
     */
    public void createCheckpoint(Player player,Integer position){
        Integer courseLength = checkpoints.size();
        if(position < 1 || position > courseLength+1) {
            player.sendMessage("This not between 1 and " + (courseLength + 1));
            return;
        }
        // A null set means only air is seen through, so the target is the first other block within
        // 20 blocks.
        Block tgt = player.getTargetBlock(null,20);
        if(tgt == null){
            return;
        }
        if(tgt.getWorld() != world){
            player.sendMessage("You must make a selection from the world " + world.getName());
            return;
        }
        else if(tgt.getTypeId() != GliderMain.checkPointBlock){
            player.sendMessage("You must be looking at the block with the id:" + GliderMain.checkPointBlock);
            return;
        }
        // Flood-fill all connected checkpoint blocks starting from the targeted one
        List<Location> confirmed = new ArrayList<Location>();
        List<Location> selected = new ArrayList<Location>();
        selected.add(tgt.getLocation());
        // Breadth-first fill: the head of selected moves to confirmed, and each neighbour of the
        // checkpoint block type that is in neither list is queued, so no block is visited twice.
        while(selected.size()>0){
            Location b = selected.get(0);
            selected.remove(b);
            confirmed.add(b);
            for(Vector off:offsetLocs){
                Location newLoc = b.clone().add(off);
                if(!confirmed.contains(newLoc)&&!selected.contains(newLoc)&&newLoc.getBlock().getTypeId()==GliderMain.checkPointBlock){
                    selected.add(newLoc);
                }
            }
            // The size is checked after adding, so with a limit of 50 the fill stops at 51 blocks,
            // and those blocks are still saved below.
            if(confirmed.size() > GliderMain.checkPointSelectionLimit){
                player.sendMessage("You have exceeded the max size for checkpoints of " + GliderMain.checkPointSelectionLimit);
                break;
            }
        }
        player.sendMessage("Checkpoint " + position + " for '" + name + "' has been created");
        if(checkpoints.size()<position){
            checkpoints.add(position-1,confirmed);
        }
        else{
            checkpoints.set(position-1,confirmed);
        }
        // Recorded blocks become air, which leaves an open gap to fly through; ElytraBooster
        // matches players against these stored locations, not against block types.
        for(Location l:confirmed){
            l.getBlock().setType(Material.AIR);
        }
    }
    public void removeCheckpoint(Player player,Integer position){
        if(checkpoints.size()==0){
            player.sendMessage("There are no checkpoints left to remove");
        }
        else if(position >= 1 && position <= checkpoints.size()) {
            // Later checkpoints shift down, so removing 2 of 4 renumbers the old 3 and 4 as 2 and
            // 3.
            checkpoints.remove(position - 1);
            player.sendMessage("Checkpoint " + position + " for '" + name + "' has been removed");
        }
        else{
            player.sendMessage("You must choose between 1 and " + checkpoints.size());
        }
    }
    public void setLimit(double l){
        // A zero or negative value keeps the previous limit.
        if(l>0){
            courseFuelLimit = l;
        }
    }
    public void setSpawn(Player player){
        if(player.getWorld() == world){
            spawn = player.getLocation();
        }else{
            player.sendMessage("It must be in the same world as it was created in");
        }
    }
}
